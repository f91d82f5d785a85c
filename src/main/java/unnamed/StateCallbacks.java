package unnamed;

/**
 * Three callbacks without parameters. The interface fixes no order or meaning for them.
 */
public interface StateCallbacks {
    void onFirstAction();
    void onSecondAction();
    void onThirdAction();
}

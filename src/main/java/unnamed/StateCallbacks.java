package unnamed;

/**
 * A running action's progress: started, then completed or failed.
 */
public interface StateCallbacks {
    void onFailed();
    void onStarted();
    void onCompleted();
}

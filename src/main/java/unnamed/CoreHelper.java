package unnamed;

import com.belbemex.core.ui.CoreBaseActivity;

/**
 * The component factory of one screen, as the screen hands it out (CoreBaseActivity.createCoreHelper).
 */
public class CoreHelper extends ComponentFactory {
    public CoreHelper(CoreBaseActivity activity) {
        super(activity);
    }
}

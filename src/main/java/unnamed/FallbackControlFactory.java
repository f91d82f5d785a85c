package unnamed;

import android.os.Bundle;
import android.widget.TextView;

import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.ui.CoreBaseActivity;

/**
 * Builds a control for component data that ComponentFactory has no builder for: a component
 * bound to a data path shows that path's value as plain text. Anything else gets no control here.
 */
public class FallbackControlFactory {
    private final CoreBaseActivity activity;

    public FallbackControlFactory(CoreBaseActivity activity) {
        this.activity = activity;
    }

    public DataComponentView createControl(ComponentData componentData, ComponentController componentController) {
        String path = componentData.getPath();
        if (path == null || path.isEmpty()) {
            return null;
        }
        DataComponentView<ComponentData, TextView> control = new DataComponentView<ComponentData, TextView>() {
            @Override
            protected void onRender(Bundle savedInstanceState, boolean restoring) {
                super.onRender(savedInstanceState, restoring);
                getView().setText(getValueString());
            }
        };
        control.setModel(componentData);
        control.setView(new TextView(activity));
        if (componentController != null) {
            componentController.addChild(control);
        }
        return control;
    }
}

package unnamed;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the toggle and the text it shows or hides, of the toggle form layout.
 */
public abstract class ToggleFormBinding extends ViewDataBinding {
    public final ToggleButton toggleButton;
    public final TextView statusText;

    protected ToggleFormBinding(Object bindingComponent, View root, int localFieldCount, ToggleButton toggleButton, TextView statusText) {
        super(bindingComponent, root, localFieldCount);
        this.toggleButton = toggleButton;
        this.statusText = statusText;
    }
}

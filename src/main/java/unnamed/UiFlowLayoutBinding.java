/*
 * Holds direct references to a flow layout, a text view and a separator view from a data-bound
 * layout as final public fields, and passes the binding component, root view and field count to
 * ViewDataBinding.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belbemex.core.views.base.FlowLayout;

public abstract class UiFlowLayoutBinding extends ViewDataBinding {

    public final FlowLayout flowLayout;
    public final TextView textView;
    public final View separatorView;

    protected UiFlowLayoutBinding(Object bindingComponent, View root, int localFieldCount, FlowLayout flowLayout, TextView text, View separatorView) {
        super(bindingComponent, root, localFieldCount);
        this.flowLayout = flowLayout;
        this.textView = text;
        this.separatorView = separatorView;
    }
}

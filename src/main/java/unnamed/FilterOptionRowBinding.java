package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belbemex.core.views.base.FlowLayout;

/**
 * Holds the views of the filter option row layout. Subclasses must pass them in constructor order,
 * where linearLayout comes before spinner, unlike the field order.
 */
public abstract class FilterOptionRowBinding extends ViewDataBinding {
    public final CheckBox checkBox;
    public final FlowLayout flowLayout;
    public final Spinner spinner;
    public final TextView labelText;
    public final TextView valueText;
    public final View divider;
    public final LinearLayout linearLayout;

    protected FilterOptionRowBinding(Object bindingComponent, View rootView, int localFieldCount, CheckBox checkBox, FlowLayout flowLayout, LinearLayout linearLayout, Spinner spinner, TextView labelText, TextView valueText, View divider) {
        super(bindingComponent, rootView, localFieldCount);
        this.checkBox = checkBox;
        this.flowLayout = flowLayout;
        this.linearLayout = linearLayout;
        this.spinner = spinner;
        this.labelText = labelText;
        this.valueText = valueText;
        this.divider = divider;
    }
}

package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belbemex.core.views.CheckableImageButton;
import com.belbemex.core.views.base.FlowLayout;

/**
 * Holds one reference per view in the sort option row layout. Each is final and set once by the
 * constructor, which passes bindingComponent, root and localFieldCount unchanged to
 * ViewDataBinding.
 */
public abstract class SortOptionRowBinding extends ViewDataBinding {
    public final FlowLayout flowLayout;
    public final CheckableImageButton toggleButton;
    public final LinearLayout containerLayout;
    public final Spinner spinner;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;
    public final TextView errorView;

    protected SortOptionRowBinding(Object bindingComponent, View root, int localFieldCount, FlowLayout flowlayout, CheckableImageButton toggleButton, LinearLayout containerLayout, Spinner spinner, TextView titleView, TextView subtitleView, TextView hintView, TextView errorView) {
        super(bindingComponent, root, localFieldCount);
        this.flowLayout = flowlayout;
        this.toggleButton = toggleButton;
        this.containerLayout = containerLayout;
        this.spinner = spinner;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.hintView = hintView;
        this.errorView = errorView;
    }
}

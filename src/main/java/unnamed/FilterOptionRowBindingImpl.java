/*
 * Connects the filter option row's views to the binding. The static table maps each view id to a
 * slot in the array that mapBindings fills, with slot 0 as the root, and the private constructor
 * hands slots 1 to 7 to the base class. mDirtyFlags tracks pending work: invalidateAll sets it and
 * requests a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package unnamed;

import com.belbemex.core.R;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbemex.core.views.base.FlowLayout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of the filter option row layout (filter_option_row).
 */
public class FilterOptionRowBindingImpl extends FilterOptionRowBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The numbers are indexes into the bindings array. linearLayout's slot 3 is passed third
        // to the base constructor, before spinner.
        sViewsWithIds.put(R.id.checkBox, 1);
        sViewsWithIds.put(R.id.flowLayout, 2);
        sViewsWithIds.put(R.id.linearLayout, 3);
        sViewsWithIds.put(R.id.spinner, 4);
        sViewsWithIds.put(R.id.labelText, 5);
        sViewsWithIds.put(R.id.valueText, 6);
        sViewsWithIds.put(R.id.divider, 7);
    }

    private final LinearLayout mboundView0;
    /**
     * -1 sets every bit, so the binding reports pending work until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;

    public FilterOptionRowBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 8 slots: the root plus the seven ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FilterOptionRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CheckBox) bindings[1], (FlowLayout) bindings[2], (LinearLayout) bindings[3], (Spinner) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (View) bindings[7]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is bound, so no change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate; executing only clears the flags.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }
}

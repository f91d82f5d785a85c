/*
 * Generated data binding for a sort option row. mapBindings fills a nine-slot array: slot 0 holds
 * the root layout and slots 1 to 8 hold the views whose ids are listed in the static table. The
 * views are handed to the SortOptionRowBinding constructor in that slot order. With no variables
 * or observed fields, executeBindings only clears the dirty flag. The flag is nonzero from
 * construction until the first binding pass.
 */
package unnamed;


import com.belbemex.core.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belbemex.core.views.CheckableImageButton;
import com.belbemex.core.views.base.FlowLayout;

public class SortOptionRowBindingImpl
        extends SortOptionRowBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public SortOptionRowBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Nine covers the root plus the eight views with ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds));
    }

    private SortOptionRowBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 0 is the count of observed fields, which is none here. Each bindings index cast here
        // must match the slot that the static table assigns to that view's id.
        super(bindingComponent, view, 0, (FlowLayout) bindings[5], (CheckableImageButton) bindings[1], (LinearLayout) bindings[2], (Spinner) bindings[7], (TextView) bindings[4], (TextView) bindings[6], (TextView) bindings[8], (TextView) bindings[3]);

        this.root = (LinearLayout) bindings[0];
        // The layout's own tag is cleared, then setRootTag attaches this binding to the view so it
        // can be looked up from the view later.
        this.root.setTag(null);

        setRootTag(view);
        // The first binding pass is requested as soon as the binding is built.
        markDirty();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever triggers a rebind.
        return false;
    }

    static {
        // Each view id is mapped to its slot in the bindings array. Changing a number here
        // requires the same change to the casts in the constructor.
        sViewsWithIds.put(R.id.checkableButton, 1);
        sViewsWithIds.put(R.id.contentLayout, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.labelText, 4);
        sViewsWithIds.put(R.id.flowLayout, 5);
        sViewsWithIds.put(R.id.summaryText, 6);
        sViewsWithIds.put(R.id.spinner, 7);
        sViewsWithIds.put(R.id.detailText, 8);
    }

    private final LinearLayout root;
    /**
     * The initializer runs after the superclass constructor and before the constructor body, and
     * markDirty then sets the flag to 1.
     */
    private long mDirtyFlags = -1L;
}

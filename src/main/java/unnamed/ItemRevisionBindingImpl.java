package unnamed;

import com.belbemex.core.R;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of a revision history row layout (item_revision).
 */
public class ItemRevisionBindingImpl extends ItemRevisionBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.layoutStateChange, 1);
        sViewsWithIds.put(R.id.layoutUpdateReason, 2);
        sViewsWithIds.put(R.id.tvDocStateFrom, 3);
        sViewsWithIds.put(R.id.tvDocStateTo, 4);
        sViewsWithIds.put(R.id.tvUpdateReason, 5);
        sViewsWithIds.put(R.id.tvUpdatedBy, 6);
        sViewsWithIds.put(R.id.tvUpdatedDate, 7);
        sViewsWithIds.put(R.id.tvVersion, 8);
        sViewsWithIds.put(R.id.viewNoSchemaVersion, 9);
    }

    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ItemRevisionBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ItemRevisionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (LinearLayout) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (View) bindings[9]);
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

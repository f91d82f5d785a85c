package unnamed;

import com.belbemex.core.R;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbemex.core.views.containers.HubLayoutView;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of a hub tile layout (hub_item_split_view and gallery_split_view_item).
 */
public class HubItemBindingImpl extends HubItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.hubView, 1);
        sViewsWithIds.put(R.id.hubLayoutView, 2);
        sViewsWithIds.put(R.id.summaryUnavailableView, 3);
    }

    private final FrameLayout mboundView0;
    private long mDirtyFlags = -1L;

    public HubItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private HubItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (FrameLayout) bindings[1], (HubLayoutView) bindings[2], (TextView) bindings[3]);
        this.mboundView0 = (FrameLayout) bindings[0];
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

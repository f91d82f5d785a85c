/*
 * Binds a layout holding a flow layout, a divider and a text view, with no variables. The
 * constructor maps four views, passes three to the superclass and marks itself dirty. dirtyFlags,
 * guarded by the instance lock, is the only binding state. executeBindings just clears it, and
 * onFieldChange always returns false.
 */
package unnamed;


import com.belbemex.core.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.belbemex.core.views.base.FlowLayout;

/**
 * Data binding implementation for a layout holding a {@link FlowLayout}.
 *
 */
public class UiFlowLayoutBindingImpl extends UiFlowLayoutBinding {

	private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
	private static final SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new SparseIntArray();
		// Slot 0 holds the root; these ids fill slots 1 to 3, which the private constructor casts
		// by index, and mapBindings is asked for 4 slots.
		viewsWithIds.put(R.id.flowLayout, 1);
		viewsWithIds.put(R.id.dividerView, 2);
		viewsWithIds.put(R.id.textView, 3);
	}

	private final RelativeLayout rootLayout;

	public UiFlowLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds));
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return dirtyFlags != 0;
		}
	}

	public void markDirty() {
		synchronized (this) {
			dirtyFlags = 1;
		}
		requestRebind();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			dirtyFlags = 0;
		}
	}

	/**
	 * It starts with all bits set, so hasPendingBindings reports pending work until executeBindings clears it.
	 */
	private long dirtyFlags = -1;

	private UiFlowLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0, (FlowLayout) bindings[1], (TextView) bindings[3], (View) bindings[2]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		markDirty();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
		return false;
	}
}

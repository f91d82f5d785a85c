/*
 * Binds a HubNavigationViewModel to one BottomNavigationView in the Android data binding style.
 * Setters and observable callbacks set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the object lock and pushes only the affected values to
 * the view. Flag 1 marks a change of the hub-selected ObservableBoolean, flag 2 a new view model
 * and flag 4 a full refresh. The selected state picks the tint list, and the view model also
 * supplies visibility and the item-selection listener.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationBinding extends BaseDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set; the constructor's markAllDirty replaces it with 4 and
     * executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public BottomNavigationBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private BottomNavigationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (BottomNavigationView) bindings[0]);
        this.bottomNavigationView.setTag(null);
        setRootTag(root);
        markAllDirty();
    }

    private boolean onObservableBooleanChanged(ObservableBoolean ObservableBoolean, int n) {
        // Only the catch-all property id sets flag 1; a change reported for any single property
        // returns false and leaves the flags alone.
        if (n == com.belbemex.core.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int n, Object o, int n2) {
        switch (n) {
            case 0:
                return onObservableBooleanChanged((ObservableBoolean) o, n2);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(HubNavigationViewModel VM) {
        viewModel = VM;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.belbemex.core.BR.viewModel);
        super.requestRebind();
    }

    /**
     * Assigns rather than ORs, so pending flags 1 and 2 are dropped, but flag 4 is matched by both
     * masks in executeBindings, so every path runs anyway.
     */
    public void markAllDirty() {
        synchronized (this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long l;
        // Taking and clearing the flags under the lock lets a change that arrives during the rest
        // of this method set fresh bits and cause another pass.
        synchronized (this) {
            l = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        boolean isActive = false;
        androidx.databinding.ObservableBoolean hubSelectedState = null;
        HubNavigationViewModel vM = viewModel;
        BottomNavigationView.OnNavigationItemSelectedListener navigationListener = null;
        ColorStateList colorList = null;
        ColorStateList inActiveColorList = null;
        int visibility = 0;
        int n = 0;
        // Mask 7 means any change and mask 6 means a new view model or full refresh, so a
        // flag-only change (1) re-tints without re-reading the listener or visibility.
        if ((l & 7L) != 0L) {
            if (vM != null) {
                hubSelectedState = vM.getHubSelectedState();
            }
            // Registers slot 0 on the current flag, or clears it when null, so later flag changes
            // reach onFieldChange.
            updateRegistration(0, hubSelectedState);
            n = (hubSelectedState != null ? hubSelectedState.get() : false) ? 1 : 0;
            if ((l & 7L) != 0L) {
                if (n != 0) {
                    // 0x40 or 0x20 records which tint list is needed, so only that getter is
                    // called below.
                    l |= 0x40L;
                } else {
                    l |= 0x20L;
                }
            }
            if ((l & 6L) != 0L) {
                if (vM != null) {
                    navigationListener = vM.createNavigationListener();
                    isActive = vM.getHomeTabVisible();
                }
                if ((l & 6L) != 0L) {
                    l |= isActive ? 0x10L : 0x8L;
                }
                // 8 and 0 are View.GONE and View.VISIBLE, so a true getHomeTabVisible() hides the
                // bar.
                visibility = isActive ? 8 : 0;
            }
        }
        if (((l & 0x40L) != 0L) && (vM != null)) {
            colorList = vM.getActiveColorList();
        }
        if (((l & 0x20L) != 0L) && (vM != null)) {
            inActiveColorList = vM.getInActiveColorList();
        }
        ColorStateList colorStateList = null;
        if ((l & 7L) != 0L) {
            // A null view model leaves both lists null, so the tint is cleared.
            colorStateList = n != 0 ? colorList : inActiveColorList;
        }
        if ((l & 6L) != 0L) {
            this.bottomNavigationView.setVisibility(visibility);
            this.bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        }
        if ((l & 7L) != 0L) {
            this.bottomNavigationView.setItemIconTintList(colorStateList);
            this.bottomNavigationView.setItemTextColor(colorStateList);
        }
    }
}

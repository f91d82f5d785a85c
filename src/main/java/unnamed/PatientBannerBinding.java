/*
 * Data binding for the patient banner layout. It maps the root layout and three child views from
 * the view tree, hands the child views to BaseLayoutBinding, and tracks pending work with a dirty
 * flag. There are no bound variables, so executeBindings only clears that flag.
 */
package unnamed;


import com.belbemex.core.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class PatientBannerBinding extends BaseLayoutBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the array that mapBindings returns; slot 0 holds the
        // root layout.
        viewsWithIds.put(R.id.genderIcon, 1);
        viewsWithIds.put(R.id.nameText, 2);
        viewsWithIds.put(R.id.ageText, 3);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll sets it to 1, and executeBindings
     * clears it to 0.
     */
    private long dirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout rootLayout;

    public PatientBannerBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private PatientBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in the order 1, 3, 2: gender icon, then age text, then name text.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never triggers a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
}

/*
 * Binds a toggle layout that finds a toggle button and its label by id and has no bound variables,
 * so executing bindings only clears the dirty flag.
 */
package unnamed;


import com.belbemex.core.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class ToggleFormBindingImpl
  extends ToggleFormBinding
{
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps the two view ids to binding slots 1 and 2. Slot 0 is the root layout, which is why
   * mapBindings is asked for 3 slots.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  /**
   * Starts at -1 so the binding reads as pending. invalidateAll sets it to 1, and executeBindings
   * resets it to 0.
   */
  private long dirtyFlags = -1L;
  private final LinearLayout container;
  
  static
  {
    sViewsWithIds.put(R.id.toggle_button, 1);
    sViewsWithIds.put(R.id.toggle_label, 2);
  }
  
  public ToggleFormBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  
  private ToggleFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    super(bindingComponent, root, 0, (ToggleButton)bindings[1], (TextView)bindings[2]);
    container = ((LinearLayout)bindings[0]);
    container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public boolean hasPendingBindings()
  {
    synchronized (this)
    {
      // Any nonzero flag counts as a pending binding.
      if (dirtyFlags != 0L) {
        return true;
      }
      return false;
    }
  }
  
  public void invalidateAll()
  {
    synchronized (this)
    {
      // The flag is set under the lock before a rebind is requested, so a concurrent
      // executeBindings cannot miss it.
      dirtyFlags = 1L;
    }
    requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
  {
    return false;
  }
  
  @Override
  protected void executeBindings()
  {
    synchronized (this)
    {
      dirtyFlags = 0L;
      return;
    }
  }
}

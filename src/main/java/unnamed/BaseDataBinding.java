package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the bottom navigation view of the hub navigation layout and the view model it is bound to.
 */
public abstract class BaseDataBinding extends ViewDataBinding {
    public final BottomNavigationView bottomNavigationView;

    protected HubNavigationViewModel viewModel;

    protected BaseDataBinding(Object bindingComponent, View root, int localFieldCount, BottomNavigationView bottomNavigationView) {
        super(bindingComponent, root, localFieldCount);
        this.bottomNavigationView = bottomNavigationView;
    }

    public abstract void setViewModel(HubNavigationViewModel viewModel);

    public HubNavigationViewModel getViewModel() {
        return viewModel;
    }
}

/*
 * Base data-binding class for an options form. A concrete subclass passes the root view and each
 * child view to the constructor, which stores them in public final fields. The subclass also
 * implements bindModel, which takes the CommPrefViewModel type held in mViewModel.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class OptionsFormBinding extends ViewDataBinding {
    public final MaterialButton saveButton;
    public final View emailDialogAnchor;
    public final View smsDialogAnchor;
    public final FrameLayout container;
    public final LinearLayout smsSection;
    public final LinearLayout notificationTypesLayout;
    public final LinearLayout emailSection;
    public final LinearLayout notificationOptionsLayout;
    public final LinearLayout smsProvidersLayout;
    public final LinearLayout notificationsSection;
    public final LinearLayout emailProvidersLayout;
    public final LinearLayout notificationTypesContainer;
    public final LinearLayout postalSection;
    /**
     * The only field that is neither public nor final, so it is the one a subclass can assign
     * after construction.
     */
    protected CommPrefViewModel mViewModel;
    public final SwitchCompat notificationsSwitch;

    public abstract void bindModel(CommPrefViewModel commPrefViewModel);

    /**
     * bindingComponent, root and localFieldCount go to ViewDataBinding, and the 14 views follow in
     * an order unlike the field order. Because most of them are LinearLayouts, a swapped argument
     * would still compile, so callers must match positions exactly.
     */
    protected OptionsFormBinding(Object bindingComponent, View root, int localFieldCount, SwitchCompat notificationsSwitch, MaterialButton saveButton, FrameLayout container, LinearLayout emailSection, LinearLayout notificationsSection, LinearLayout postalSection, LinearLayout notificationOptionsLayout, LinearLayout notificationTypesLayout, LinearLayout notificationTypesContainer, LinearLayout emailProvidersLayout, LinearLayout smsSection, LinearLayout smsProvidersLayout, View smsDialogAnchor, View emailDialogAnchor) {
        super(bindingComponent, root, localFieldCount);
        this.notificationsSwitch = notificationsSwitch;
        this.saveButton = saveButton;
        this.container = container;
        this.emailSection = emailSection;
        this.notificationsSection = notificationsSection;
        this.postalSection = postalSection;
        this.notificationOptionsLayout = notificationOptionsLayout;
        this.notificationTypesLayout = notificationTypesLayout;
        this.notificationTypesContainer = notificationTypesContainer;
        this.emailProvidersLayout = emailProvidersLayout;
        this.smsSection = smsSection;
        this.smsProvidersLayout = smsProvidersLayout;
        this.smsDialogAnchor = smsDialogAnchor;
        this.emailDialogAnchor = emailDialogAnchor;
    }
}

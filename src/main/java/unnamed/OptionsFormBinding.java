package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * View binding for the options form. It exposes a switch, a button, a frame, nine rows and two
 * dividers.
 */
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
    protected CommPrefViewModel mViewModel;
    public final SwitchCompat notificationsSwitch;

    /**
     * Implementations set the view model held in model.
     */
    public abstract void bindModel(CommPrefViewModel commPrefViewModel);

    /**
     * Parameter order differs from field order: switch, button and frame first, then the nine rows
     * first to ninth, then the top and bottom dividers. Callers must pass views in exactly this
     * order.
     */
    protected OptionsFormBinding(Object obj, View view, int i, SwitchCompat switchView, MaterialButton materialButton, FrameLayout frameLayout, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, LinearLayout linearLayout9, View view2, View view3) {
        super(obj, view, i);
        this.notificationsSwitch = switchView;
        this.saveButton = materialButton;
        this.container = frameLayout;
        this.emailSection = linearLayout;
        this.notificationsSection = linearLayout2;
        this.postalSection = linearLayout3;
        this.notificationOptionsLayout = linearLayout4;
        this.notificationTypesLayout = linearLayout5;
        this.notificationTypesContainer = linearLayout6;
        this.emailProvidersLayout = linearLayout7;
        this.smsSection = linearLayout8;
        this.smsProvidersLayout = linearLayout9;
        this.smsDialogAnchor = view2;
        this.emailDialogAnchor = view3;
    }
}

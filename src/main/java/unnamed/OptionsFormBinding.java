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
    public final MaterialButton button;
    public final View dividerBottom;
    public final View dividerTop;
    public final FrameLayout frame;
    public final LinearLayout layoutEighth;
    public final LinearLayout layoutFifth;
    public final LinearLayout layoutFirst;
    public final LinearLayout layoutFourth;
    public final LinearLayout layoutNinth;
    public final LinearLayout layoutSecond;
    public final LinearLayout layoutSeventh;
    public final LinearLayout layoutSixth;
    public final LinearLayout layoutThird;
    protected CommPrefViewModel model;
    public final SwitchCompat switchView;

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
        this.switchView = switchView;
        this.button = materialButton;
        this.frame = frameLayout;
        this.layoutFirst = linearLayout;
        this.layoutSecond = linearLayout2;
        this.layoutThird = linearLayout3;
        this.layoutFourth = linearLayout4;
        this.layoutFifth = linearLayout5;
        this.layoutSixth = linearLayout6;
        this.layoutSeventh = linearLayout7;
        this.layoutEighth = linearLayout8;
        this.layoutNinth = linearLayout9;
        this.dividerTop = view2;
        this.dividerBottom = view3;
    }
}

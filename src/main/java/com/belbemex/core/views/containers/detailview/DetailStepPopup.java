/*
 * Shows a full-width popup with one view per model step, lets the user jump to an enabled step,
 * and dismisses after a choice or on the close button. The constructor stores the steps and the
 * enabled limit, then calls the overridden setContentView, which builds the step views and wires
 * the close button on the new content. Choices go out through the StepSelector listener.
 */
package com.belbemex.core.views.containers.detailview;


import com.belbemex.core.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;


import java.util.ArrayList;
import java.util.HashMap;

/**
 * Popup for navigating between detail steps.
 */
public class DetailStepPopup extends PopupWindow {

    private LinearLayout stepContainer;
    private FrameLayout contentFrame;
    private StepSelector stepSelectionListener;
    private ArrayList<StepModel> steps;
    private HashMap<StepModel, UISmallDetailViewStep> stepViews = new HashMap<>();
    /**
     * Highest step index the user may pick; -1 enables every step.
     */
    private int enabledUpTo;

    public DetailStepPopup(Context context, ArrayList<StepModel> uiSteps, int stepEnabledUpTo) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These fields must be set before setContentView below, because that call builds the step
        // views from them.
        steps = uiSteps;
        enabledUpTo = stepEnabledUpTo;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            applyElevation();

        setOutsideTouchable(true);
        // A background drawable lets the popup window handle outside touches, so
        // setOutsideTouchable takes effect.
        setBackgroundDrawable(new ColorDrawable());

        setFocusable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.DETAIL_STEP_POPUP, null);
        setContentView(content);
    }

    /**
     * Sets up the button that closes the popup.
     */
    private void setupCloseButton() {
        ImageButton btn = contentFrame.findViewById(R.id.CLOSE_BUTTON);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Get index of first step with visible tag.
     */
    private int indexOfFirstActive() {
        for (StepModel step : steps) {
            if (step.isVisible())
                return steps.indexOf(step);
        }
        return -1;
    }

    /**
     * Get index of last step with visible tag.
     */
    private int indexOfLastActive() {
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i).isVisible()) {
                return i;
            }
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyElevation() {
        //Elevation sets the background and shadow.
        setOverlapAnchor(true);
        setElevation(10.0f);
    }

    /**
     * Set on click listener for step views.
     */
    private void setStepClickListener(final UISmallDetailViewStep step) {
        step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping an enabled step neither selects nor dismisses. The
                // listener may be set after construction because it is read here at click time.
                if (stepSelectionListener != null) {
                    stepSelectionListener.selectStep(step.getStepNumber());
                    dismiss();
                }
            }
        });
    }

    /**
     * Create step views with icons.
     */
    private void buildSteps() {
        stepContainer = contentFrame.findViewById(R.id.STEP_CONTAINER);
        if (steps == null || steps.isEmpty())
            return;

        for (int i = 0; i < steps.size(); i++) {
            // Example: enabledUpTo 2 with five steps enables indexes 0 to 2, while steps 3 and 4
            // are drawn disabled and get no click listener.
            boolean enabled = (enabledUpTo == -1 || i <= enabledUpTo) ? true : false;
            StepModel step = steps.get(i);
            // First and last positions are recomputed for each step and count visible steps only,
            // so hidden steps at either end do not take the end flags.
            UISmallDetailViewStep iconView = new UISmallDetailViewStep(contentFrame.getContext(),
                    step, i == indexOfFirstActive(),
                    i == indexOfLastActive(), enabled);

            if (enabled) {
                setStepClickListener(iconView);
            }
            iconView.setValidationIcon(step.getValidationState());
            stepContainer.addView(iconView);
            stepViews.put(step, iconView);
            // Hidden steps still get a view and a map entry; the view is only collapsed with GONE.
            if (!step.isVisible())
                iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the listener that is notified when a step is selected.
     * @param stepSelectionListener the listener with the step selection.
     */
    public void setStepSelectionListener(StepSelector stepSelectionListener) {
        this.stepSelectionListener = stepSelectionListener;
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // The inflated layout root must be a FrameLayout, or this cast throws.
        contentFrame = (FrameLayout) getContentView();

        // Null content clears the popup without building steps or wiring the close button.
        if (contentView != null) {
            buildSteps();
            setupCloseButton();
        }
    }
}

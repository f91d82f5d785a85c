/*
 * Shows a filter title in a text view and uses the same view to show or clear a validation error.
 * It also keeps a popup pane that callers set and read back.
 */
package com.belbemex.core.views.worklist;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WorklistFilterComponent extends LinearLayout {

    public FrameLayout getPopupPane() {
        return popupPane;
    }

    /**
     * Passing null clears the error, and the title then stops taking clicks or touch focus.
     */
    public void setError(String errorText) {
        titleText.setError(errorText);
        // only allow focusing the title while an error is shown
        if (errorText != null) {
            titleText.setClickable(true);
            titleText.setFocusableInTouchMode(true);
        } else {
            titleText.setClickable(false);
            titleText.setFocusableInTouchMode(false);
        }
    }

    public void setPopupPane(FrameLayout pane) {
        // Stores the given pane as is; getPopupPane returns this same instance.
        popupPane = pane;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setUseSmallMode(boolean useSmallMode) {
    }

    protected WorklistFilterComponent() {
        super(null);
    }

    private TextView titleText;
    private FrameLayout popupPane;
}

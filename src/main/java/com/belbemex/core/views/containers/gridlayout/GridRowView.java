package com.belbemex.core.views.containers.gridlayout;


import com.belbemex.core.R;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belbemex.core.controllers.containers.gridlayout.GridRowController;

/**
 * View that holds displayLines of the grid.
 */
public class GridRowView extends GridFrameView {

    private GridRowController controller;
    private LinearLayout rowContainer;
    private ToggleButton collapseButton;

    public GridRowView(Context context) {
        super(context);
        inflate(context, R.layout.GRID_ROW, this);
        // findViews depends on the layout inflated just above.
        findViews();
    }

    /**
     * Find the views from the inflated layout.
     */
    private void findViews() {
        rowContainer = (LinearLayout) findViewById(R.id.ROW_CONTAINER);
        collapseButton = (ToggleButton) findViewById(R.id.COLLAPSE_BUTTON);
    }

    public void appendView(View view) {
        rowContainer.addView(view);
    }

    public void insertView(View view, int index) {
        // The index is within rowContainer and follows ViewGroup.addView, where -1 appends.
        rowContainer.addView(view, index);
    }

    public void detachView(View view) {
        rowContainer.removeView(view);
    }

    /**
     * Notifies the row controller when the row is detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // controller is read here, so setController has to be called before the row leaves the
        // window.
        controller.loadIfNeeded();
    }

    /**
     * Sets the collapse toggle button in checked state or unchecked state.
     *
     * @param checked true sets it checked, false unchecked
     */
    public void setCollapseButtonChecked(boolean checked) {
        collapseButton.setChecked(checked);
    }

    /**
     * Show / Hide the collapse button from the view
     *
     * @param visible is the button visible
     */
    public void setCollapseButtonVisible(Boolean visible) {
        // The Boolean is unboxed, so null throws a NullPointerException.
        if (visible)
            collapseButton.setVisibility(VISIBLE);
        else
            collapseButton.setVisibility(GONE);
    }

    /**
     * Sets the row controller.
     *
     * @param controller controller of this row
     */
    public void setController(GridRowController controller) {
        this.controller = controller;
    }

    /**
     * Sets the listener that listens to collapse and uncollapse clicks
     *
     * @param listener listener for collapse state changes
     */
    public void setOnCollapseCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        collapseButton.setOnCheckedChangeListener(listener);
    }
}

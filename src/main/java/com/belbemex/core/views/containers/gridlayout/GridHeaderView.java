package com.belbemex.core.views.containers.gridlayout;


import com.belbemex.core.R;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;


/**
 * Header view for grids and sub grids.
 */
public class GridHeaderView extends GridFrameView {

    private LinearLayout rowContainer;
    private ToggleButton collapseSubGridButton;
    private ToggleButton collapseGridButton;

    public GridHeaderView(Context context) {
        super(context);
        // The constructor inflates and finds the views itself, so every setter works right after
        // construction.
        inflate(context, R.layout.GRID_HEADER, this);
        findViews();
    }

    /**
     * Find all views from the layout xml.
     */
    private void findViews() {
        collapseSubGridButton = (ToggleButton) findViewById(R.id.COLLAPSE_SUB_GRID_BUTTON);
        collapseGridButton = (ToggleButton) findViewById(R.id.COLLAPSE_GRID_BUTTON);
        rowContainer = (LinearLayout) findViewById(R.id.ROW_CONTAINER);
    }

    public void appendView(View view) {
        // The first appended row is the one that stays visible when sub rows are collapsed.
        rowContainer.addView(view);
    }

    /**
     * Hides or shows all rows except the first one.
     *
     * @param collapsed true collapses the rows false shows all rows.
     */
    public void setSubRowsCollapsed(boolean collapsed) {
        // Index 0 is never hidden; with zero or one rows nothing changes. With three rows,
        // collapsing hides rows 1 and 2.
        if (collapsed) {
            int count = rowContainer.getChildCount();
            for (int i = 1; i < count; i++) {
                View rowView = rowContainer.getChildAt(i);
                // GONE, not INVISIBLE, so hidden rows take no space.
                rowView.setVisibility(GONE);
            }
        } else {
            int count = rowContainer.getChildCount();
            for (int i = 1; i < count; i++) {
                View rowView = rowContainer.getChildAt(i);
                rowView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Sets the grid collapse button visible and hidden
     *
     * @param visible true sets the button visible and false hides it.
     */
    public void setCollapseGridButtonVisible(boolean visible) {
        if (visible)
            collapseGridButton.setVisibility(View.VISIBLE);
        else
            collapseGridButton.setVisibility(GONE);
    }

    /**
     * Sets grid collapse toggle button in checked or unchecked state.
     *
     * @param checked true sets it in checked position and false in unchecked position
     */
    public void setCollapseGridChecked(boolean checked) {
        // If a listener is set, it is notified whenever this changes the state.
        collapseGridButton.setChecked(checked);
    }

    /**
     * Sets sub grid collapse button as enabled or not.
     *
     * @param enabled true sets it enabled and false sets it disabled.
     */
    public void setCollapseSubGridButtonEnable(boolean enabled) {
        collapseSubGridButton.setEnabled(enabled);
    }

    /**
     * Sets the sub grid collapse button visible and hidden
     *
     * @param visible true sets the button visible and false hides it.
     */
    public void setCollapseSubGridButtonVisible(boolean visible) {
        if (visible)
            collapseSubGridButton.setVisibility(View.VISIBLE);
        else
            collapseSubGridButton.setVisibility(GONE);
    }

    /**
     * Sets sub grid collapse toggle button in checked or unchecked state.
     *
     * @param checked true sets it in checked position and false in unchecked position
     */
    public void setCollapseSubGridChecked(boolean checked) {
        // As with the grid button, a set listener is notified when the state changes.
        collapseSubGridButton.setChecked(checked);
    }

    /**
     * Sets listener that listens to state changes in collapse main grid button.
     *
     * @param listener Listener for state changes.
     */
    public void setOnCollapseGridButtonCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        collapseGridButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets listener that listens to state changes in collapse sub main grid button.
     *
     * @param listener Listener for state changes.
     */
    public void setOnCollapseSubGridCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        collapseSubGridButton.setOnCheckedChangeListener(listener);
    }
}

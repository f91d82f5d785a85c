package com.belbemex.core.controllers.containers.gridlayout;


import com.belbemex.core.R;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.views.containers.gridlayout.GridColumnView;
import com.belbemex.core.views.containers.gridlayout.GridRowView;

import java.util.List;

import unnamed.ComponentController;
import unnamed.HubDetailController;
import unnamed.ValidationOutcome;

public class GridRowController
        extends
        AbstractGridController<GridRowModel, GridRowView> {

    /**
     * Integer.MIN_VALUE means no level has been set; getPath adds no level suffix until setLevel
     * gives a real value.
     */
    private int level = Integer.MIN_VALUE;
    private boolean collapseChecked;
    private boolean started;
    private boolean columnsBuilt;
    private boolean shown = true;
    private View separatorView;
    private ImageButton collapseButton;
    private final int instanceId;
    private static int instanceCount;

    public GridRowController(GridLayoutModelController parent) {
        super(parent);
        // The static counter gives each row a distinct id, so getKey stays unique even when
        // several rows share the same base key.
        instanceId = instanceCount++;
    }

    /**
     * The control is built only when none exists, so asButton counts only on first creation. A
     * later call with the other flag keeps the existing control until it is removed with shown
     * false.
     */
    private void updateCollapseControl(boolean shown, boolean asButton) {
        GridRowView view = getView();
        if (shown) {
            if (collapseButton == null) {
                int size = DensityScaler.dpToPx(40);
                collapseButton = new ImageButton(view.getContext());
                if (asButton) {
                    collapseButton.setBackgroundResource(R.drawable.collapse_button_background);
                    collapseButton.setImageResource(R.drawable.collapse_button_icon);
                    collapseButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                } else {
                    // Without a button the control is a 40dp wide, 1px high spacer, so the columns
                    // stay aligned with rows that do show a collapse button.
                    collapseButton.setLayoutParams(new LinearLayout.LayoutParams(size, 1));
                }
                // Index 0 places the control before every column view in the row.
                view.insertView(collapseButton, 0);
            }
        } else {
            if (collapseButton != null) {
                view.detachView(collapseButton);
                collapseButton = null;
            }
        }
    }

    void setCollapseCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        getView().setOnCollapseCheckedListener(listener);
    }

    void setCollapseClickListener(View.OnClickListener listener) {
        // This has no effect until showCollapseButton(true) has created the button, and the
        // listener is lost when the button is removed and rebuilt.
        if (collapseButton != null) {
            collapseButton.setOnClickListener(listener);
        }
    }

    @Override
    protected FrameLayout getPopupBase() {
        // the row itself serves as popup anchor when the model asks for a local popup base
        if (getModel().isEnableLocalPopupBase()) {
            return getView();
        }
        return super.getPopupBase();
    }

    public void bindView(GridRowView view) {
        super.setView(view);
        view.setController(this);
    }

    /**
     * Control visibility of row by external forces
     * 
     * @param state
     */
    void setShown(boolean state) {
        shown = state;
    }

    /**
     * Add separator to top or bottom of view
     * 
     * @param bottom
     * @param color set 0 to remove
     */
    void updateSeparator(boolean bottom,
                         int color) {
        // The separator is hidden only when one already exists. With color 0 and no separator, the
        // else branch creates one painted with color 0.
        if (color == 0 && separatorView != null) {
            separatorView.setVisibility(View.GONE);
        } else {
            int padding = DensityScaler.dpToPx(2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            if (bottom) {
                layoutParams.gravity = Gravity.BOTTOM;
            }
            GridRowView base = getView();
            // no need to remove, just reuse
            if (separatorView == null) {
                separatorView = new View(getActivity());
                base.addView(separatorView);
            }
            separatorView.setBackgroundColor(color);
            separatorView.setLayoutParams(layoutParams);
            separatorView.setPadding(padding, 0, padding, 0);
            base.requestLayout();
            base.invalidate();
        }
    }

    @Override
    protected void onDestroy2() {
        super.onDestroy2();

        // Once destroyed, getPath appends "-" to the level suffix, so paths of a destroyed row
        // differ from those of a live row at the same level.
        started = true;
        refreshPath();
    }

    @Override
    protected void onRender(Bundle savedInstanceState,
                            boolean rebuild) {
        super.onRender(savedInstanceState, rebuild);
        // Columns are built only on the first render; later renders or rebuilds add no duplicate
        // columns.
        if (!columnsBuilt) {
            columnsBuilt = true;

            GridRowModel model = getModel();
            GridRowView view = getView();

            // first run through columns, see how much of space will be used up
            // number of wrapper columns
            int wrapperCount = 0;
            // Widths with unit "1" are percentages of 100. Whatever they leave is shared among the
            // columns flagged to use the wrapper's remaining space.
            int spaceLeft = 100;
            List<GridColumnModel> columnModels = model.getGridColumnModels();
            for (GridColumnModel tempModel : columnModels) {
                if (tempModel.isUseRemainingSpaceOfWrapper()) {
                    wrapperCount += 1;
                } else if ("1".equals(tempModel.getUnitToUseForWidthDefinition())) {
                    // subtract the percent width of weighted columns
                    spaceLeft = spaceLeft - tempModel.getWidth();
                }
            }

            if (wrapperCount > 0) {

                // Integer division drops the remainder. With 50 left and 3 wrapper columns, each
                // gets 16 and 2 stays unassigned.
                spaceLeft = spaceLeft / wrapperCount;
            }

            boolean isFilled = false;
            for (GridColumnModel columnModel : columnModels) {

                // The shared width is written into the model. When nothing is left (spaceLeft <=
                // 0), wrapper columns keep their own width.
                if (spaceLeft > 0 && columnModel.isUseRemainingSpaceOfWrapper()) {
                    columnModel.setWidth(spaceLeft);
                    isFilled = true;
                }

                GridColumnController controller = new GridColumnController(getParentLayout());
                GridColumnView columnView = new GridColumnView(view.getContext());

                controller.setModel(columnModel);
                controller.setView(columnView);
                addChild(controller);

                // make sure it is initialized before continue
                controller.refresh();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int viewHeightDp = columnModel.getHeight();
                if (viewHeightDp > 0) {
                    // Height is given in dp and converted to pixels; 0 or less leaves no minimum.
                    columnView.setMinimumHeight(DensityScaler.dpToPx(viewHeightDp));
                }

                int viewWidth = columnModel.getWidth();
                boolean isWeighedViewWidth = "1".equals(columnModel
                        .getUnitToUseForWidthDefinition());
                if (isWeighedViewWidth) {
                    // Width 0 with a weight lets LinearLayout split the free space in proportion
                    // to the weights. Other widths are dp values.
                    layoutParams.width = 0;
                    layoutParams.weight = viewWidth;
                } else {
                    layoutParams.width = DensityScaler.dpToPx(viewWidth);
                }
                columnView.setLayoutParams(layoutParams);

                if (columnModel.isUseRemainingSpaceOfWrapper() || isWeighedViewWidth) {
                    // set minimal width
                    columnView.setMinimumWidth(columnModel.getMinWidth());
                }
                view.appendView(columnView);
            }

            // When no wrapper column took the leftover share, a weighted spacer fills it so the
            // percentage columns keep their share. For example, a single 60% column gets a spacer
            // of weight 40.
            if (!isFilled && spaceLeft > 0) {
                // must add extra spacing
                View spacer = new View(view.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 1);
                layoutParams.weight = spaceLeft;
                spacer.setLayoutParams(layoutParams);
                view.appendView(spacer);
            }

            finishLoad();

        }
    }

    /**
     * Get validation state for this {@link GridRowController} and report it to the
     * grid layout listener of the active {@link HubDetailController}, if any
     */
    @Override
    public ValidationOutcome getValidationState() {
        ValidationOutcome result = super.getValidationState();
        // After computing its result, the row reports it to the grid layout listener of the active
        // HubDetailController, if there is one.
        ComponentController parentControl = getManager().getFocus();
        if (parentControl instanceof HubDetailController) {
            ComponentController.StateListener popupController = ((HubDetailController) parentControl)
                    .getGridLayoutController();
            if (popupController != null) {
                popupController.onResult(this,
                        result);
            }
        }
        return result;
    }

    @Override
    protected void applyDesignInfo(boolean rebuild) {
        super.applyDesignInfo(rebuild);
        GridRowModel model = getModel();
        GridRowView view = getView();
        // The row is visible only while both the model and setShown agree.
        if ((model.isVisible()) && isShown()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        if (model.isApplyPageBreak()) {
            ComponentController parentControl = getManager().getFocus();
            if (parentControl instanceof HubDetailController) {
                GridLayoutFormController popupController = ((HubDetailController) parentControl)
                        .getGridLayoutController();
                if (popupController != null) {
                    popupController.onRowStateChanged(this,
                            model.isPageVisible());
                }
            }

        }

    }

    public int getLevel() {
        return this.level;
    }

    boolean isChecked() {
        return collapseChecked;
    }

    @Override
    public String getPath() {
        String path = super.getPath();
        if (path != null && level != Integer.MIN_VALUE) {
            // For path "a" at level 2 this gives "a[2]", or "a[2]-" after onDestroy2.
            path += "[" + level + "]";
            if (started) {
                path += "-";
            }
        }
        return path;
    }

    boolean isShown() {
        return shown;
    }

    public void loadIfNeeded() {
        // finishLoad runs here without setting columnsBuilt, so the first onRender still builds
        // the columns and calls finishLoad again.
        if (!columnsBuilt) {
            finishLoad();
        }
    }

    void setCollapseChecked(boolean selected) {
        this.collapseChecked = selected;
        GridRowView view = getView();
        view.setCollapseButtonChecked(selected);
    }

    /**
     * Set visibility and hide optionally
     * 
     * @param show
     */
    void setCollapseButtonVisible(Boolean show) {
        GridRowView view = getView();
        view.setCollapseButtonVisible(show);
    }

    @Override
    public String getKey() {
        return super.getKey() + "_" + instanceId;
    }

    /**
     * Show or remove the collapse button
     * 
     * @param shown
     */
    void showCollapseButton(boolean shown) {
        updateCollapseControl(shown, true);
    }

    /**
     * Show or remove an empty spacer in place of the collapse button
     * 
     * @param shown
     */
    void showDivider(boolean shown) {
        updateCollapseControl(shown, false);
    }

    public void setLevel(int level) {
        this.level = level;
        // The path is refreshed only once the row is attached to a parent.
        if (getParent() != null) {
            refreshPath();
        }
    }

    @Override
    protected boolean shouldSkipRender() {
        return true;
    }
}

/*
 * Drives a grid's header by building one row controller and view for each header row, showing or
 * hiding the two collapse toggles according to the header model, and keeping two collapse flags:
 * one for the whole grid and one for its sub-grid. Toggle listeners, restored state and theme
 * changes all go through setGridCollapsed and setSubGridCollapsed. These record the flag at once
 * but wait until the view registry next reports a finished layout before updating views and
 * sibling controllers. Collapsing the grid hides the parent layout's body, recycler body and
 * footer, and can also change the sub-grid flag, depending on the model's expand mode. Both flags
 * survive in a Bundle through saveState and onRestore.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belbemex.core.models.base.gridlayout.GridHeaderModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.views.containers.gridlayout.GridHeaderView;
import com.belbemex.core.views.containers.gridlayout.GridRowView;

import java.util.List;

import unnamed.ComponentController;
import unnamed.ViewRegistry;

public class GridHeaderController extends AbstractGridController<GridHeaderModel, GridHeaderView> {

    /**
     * Bundle keys for the two collapse flags. saveState writes them only when they are true, so a
     * missing key reads back as not collapsed.
     */
    private final static String K_GRID_COLLAPSED = "k_collapse_grid";
    private final static String K_SUBGRID_COLLAPSED = "k_collapse_sub_grid";

    /**
     * Current collapse flags. The setters change them at once, even though the matching view
     * changes wait for the next completed layout, and saveState reads them from here.
     */
    private boolean isSubGridCollapsed;
    private boolean isGridCollapsed;

    @Override
    protected void applyDesignInfo(boolean changeTheme) {
        super.applyDesignInfo(changeTheme);

        GridHeaderModel headerModel = getModel();
        GridHeaderView view = getView();

        // A collapsible header gets a visible sub-grid toggle wired to the setter. Otherwise the
        // toggle is hidden and, only on a theme change, a collapsed sub-grid is expanded, so it is
        // not left collapsed with no button to reopen it.
        if (headerModel.isCollapsible()) {
            view.setOnCollapseSubGridCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    setSubGridCollapsed(isChecked);
                }
            });
            view.setCollapseSubGridButtonVisible(true);
        } else {
            view.setCollapseSubGridButtonVisible(false);
            if (changeTheme) {
                if (isSubGridCollapsed) {
                    setSubGridCollapsed(false);
                }
            }
        }

        // The whole-grid toggle follows the same rule, keyed on the model's collection-collapsible
        // flag.
        if (headerModel.isCollectionCollapsible()) {
            view.setOnCollapseGridButtonCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    setGridCollapsed(isChecked);
                }
            });
            view.setCollapseGridButtonVisible(true);
        } else {
            view.setCollapseGridButtonVisible(false);
            if (changeTheme) {
                if (isGridCollapsed) {
                    setGridCollapsed(false);
                }
            }
        }
    }

    @Override
    protected void onRender(Bundle inState, boolean isManualUpdate) {
        super.onRender(inState, isManualUpdate);

        GridHeaderModel headerModel = getModel();
        GridHeaderView view = getView();

        List<GridRowModel> gridRowModels = headerModel.getGridRowModels();
        GridLayoutModelController currentLayout = getParentLayout();

        // Each row controller gets its model before its view is bound, and is added as a child
        // before its first refresh. Its view is then given full width and content height and
        // appended below the earlier rows.
        for (GridRowModel rowModel : gridRowModels) {
            GridRowController controller = new GridRowController(currentLayout);
            GridRowView rowView = new GridRowView(view.getContext());
            controller.setModel(rowModel);
            controller.bindView(rowView);

            addChild(controller);
            controller.refresh();

            rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.appendView(rowView);
        }
    }

    public GridHeaderController(GridLayoutModelController parent) {
        super(parent);
    }

    @Override
    protected void onRestore(Bundle inState, boolean isManualRestore) {
        super.onRestore(inState, isManualRestore);
        // With saved state, only the flags stored as true are reapplied. Without saved state, the
        // model's collapsed-by-default setting can collapse the whole grid, and the sub-grid then
        // changes only through the expand-mode step in setGridCollapsed.
        if (inState != null) {
            if (inState.getBoolean(K_GRID_COLLAPSED, false)) {
                setGridCollapsed(true);
            }

            if (inState.getBoolean(K_SUBGRID_COLLAPSED, false)) {
                setSubGridCollapsed(true);
            }
        } else {
            boolean collapsed = getModel().isCollapsedByDefault();
            if (collapsed) {
                setGridCollapsed(true);
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        if (isGridCollapsed) {
            outState.putBoolean(K_GRID_COLLAPSED, true);
        }

        if (isSubGridCollapsed) {
            outState.putBoolean(K_SUBGRID_COLLAPSED, true);
        }
    }

    /**
     * Records the sub-grid flag, then registers a one-shot layout listener that removes itself
     * before it updates the toggle. The listener passes the flag to whichever body the parent
     * layout has: the grid body collapses or expands all its groups, and the recycler body
     * receives it through selectAllRows.
     */
    private void setSubGridCollapsed(final boolean collapsed) {
        this.isSubGridCollapsed = collapsed;

        getManager().addLayoutListener(new ViewRegistry.LayoutListener() {
            @Override
            public void onLayoutComplete(ViewRegistry manager) {
                getManager().removeLayoutListener(this);

                GridHeaderView view = getView();
                view.setCollapseSubGridChecked(collapsed);

                RecyclerBodyController recyclerBody     = getParentLayout().getRecyclerBodyController();
                GridBodyController body      = getParentLayout().getBodyController();
                if (body != null) {
                    body.setAllGroupsCollapsed(collapsed);
                }
                if (recyclerBody != null ) {
                    recyclerBody.selectAllRows(collapsed);
                }
            }
        });
    }

    /**
     * Records the grid flag, then after the next completed layout syncs the toggle and sub-rows
     * and hides the body, recycler body and footer when collapsing; the header itself stays
     * visible. It then applies the expand mode: "0" makes the sub-grid follow this flag, "1"
     * forces the sub-grid collapsed even on expand, and any other value leaves it unchanged.
     */
    private void setGridCollapsed(final boolean collapsed) {
        this.isGridCollapsed = collapsed;

        getManager().addLayoutListener(new ViewRegistry.LayoutListener() {
            @Override
            public void onLayoutComplete(ViewRegistry manager) {
                getManager().removeLayoutListener(this);

                GridHeaderView view = getView();
                view.setCollapseGridChecked(collapsed);
                view.setSubRowsCollapsed(collapsed);

                GridLayoutModelController layout = getParentLayout();
                ComponentController recyclerController = layout.getRecyclerBodyController();
                ComponentController bodyController = layout.getBodyController();
                ComponentController footerController = layout.getFooterController();

                if (bodyController != null) {
                    bodyController.setVisible(!collapsed);
                }

                if (recyclerController != null) {
                    recyclerController.setVisible(!collapsed);
                }

                if (footerController != null) {
                    footerController.setVisible(!collapsed);
                }

                GridHeaderModel model = getModel();
                String expandMode = model.getExpandMode();
                // The sub-grid setter called here registers another one-shot listener rather than
                // updating the sub-grid inside this one.
                switch (expandMode) {
                    case "0":
                        setSubGridCollapsed(collapsed);
                        break;
                    case "1":
                        setSubGridCollapsed(true);
                        break;
                }

                // We only allow collapsing subgrid if it's visible
                view.setCollapseSubGridButtonEnable(!collapsed);
            }
        });
    }
}

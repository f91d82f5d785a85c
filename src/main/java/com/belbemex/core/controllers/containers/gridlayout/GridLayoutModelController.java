/*
 * Builds and maintains a grid layout's view tree. On the first render it creates a header, body
 * and footer controller for whichever sections the model has, gives each a new view, and stacks
 * the views vertically in that order. The body is either a recycler body or a plain grid body, as
 * the model says. Layouts nest and each instance knows its depth; only the outermost one listens
 * for configuration changes and widens its view to the larger of the screen width and the model's
 * minimum content width. Design updates push the current section models into the existing child
 * controllers and reload them.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridFooterModel;
import com.belbemex.core.models.base.gridlayout.GridHeaderModel;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.views.containers.gridlayout.GridBodyView;
import com.belbemex.core.views.containers.gridlayout.GridFooterView;
import com.belbemex.core.views.containers.gridlayout.GridHeaderView;
import com.belbemex.core.views.containers.gridlayout.RecyclerBodyView;
import com.belbemex.core.views.containers.gridlayout.UIGridLayout;

import unnamed.ConfigurationChangeListener;

/**
 * Controller for the {@link GridLayoutModel}.
 */
public class GridLayoutModelController extends AbstractGridController<GridLayoutModel, UIGridLayout> implements ConfigurationChangeListener {

    /**
     * Set to 1 for a layout without a parent, otherwise to the parent's level plus one. Only level
     * 1 handles configuration changes and width updates.
     */
    private final int nestingLevel;
    /**
     * Each of these controllers stays null when its section is absent or before the first render.
     * At most one of the two body controllers is ever created.
     */
    private GridBodyController bodyController;
    private RecyclerBodyController recyclerBodyController;
    private GridFooterController footerController;
    private GridHeaderController headerController;

    @Override
    protected void onRender(Bundle inState, boolean isManualUpdate) {
        super.onRender(inState, isManualUpdate);

        // Children are built only once. Later renders skip this block, and design changes reach
        // the children through applyDesignInfo instead.
        if (isChildrenBound) {
            return;
        }

        isChildrenBound = true;

        // Only the outermost layout takes its config from the root container.
        GridLayoutModelController parentLayout = getParentLayout();
        if (parentLayout == null) {
            setConfig(getManager().getRootContainer().findSourceWithFallback("", isNested(), false, null));
        }

        GridLayoutModel model = getModel();
        UIGridLayout layoutView =  getView();
        Context context = layoutView.getContext();

        layoutView.setOrientation(LinearLayout.VERTICAL);

        GridHeaderModel headerModel = model.getGridHeaderModel();
        if (headerModel != null) {
            headerController = new GridHeaderController(this);
            GridHeaderView headerView = new GridHeaderView(context);
            headerController.setView(headerView);
            headerController.setModel(headerModel);

            addChild(headerController);
            headerController.refresh();

            headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutView.addView(headerView);
        }

        GridBodyModel bodyModel = model.getGridBodyModel();
        if (bodyModel != null) {

            if (getModel().isUseRecyclerView()) {
                recyclerBodyController = new RecyclerBodyController(this);
                RecyclerBodyView bodyView = new RecyclerBodyView(context);

                recyclerBodyController.setView(bodyView);
                recyclerBodyController.setModel(bodyModel);

                addChild(recyclerBodyController);
                recyclerBodyController.refresh();

                // Zero height with a weight of 1 lets the body fill the remaining space.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.weight = 1;
                bodyView.setLayoutParams(layoutParams);
                // The layout's minimum height is set to the screen height, so the weighted body
                // gets at least the screen height minus whatever the header and footer take.
                Point screenSize = ViewUtils.getScreenSize(getActivity());
                layoutView.setMinimumHeight(screenSize.y);
                layoutView.addView(bodyView);
            } else {
                bodyController = new GridBodyController(this);
                GridBodyView bodyView = new GridBodyView(context);

                bodyController.setView(bodyView);
                bodyController.setModel(bodyModel);

                addChild(bodyController);
                bodyController.refresh();

                // A plain body fills the layout's height only when the model matches vertically,
                // which GridLayoutHelper.createLayoutInfo sets for trees with special components.
                // Otherwise the body wraps its content.
                if(model.isMatchVertical()){
                    bodyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    bodyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                layoutView.addView(bodyView);
            }
        }

        GridFooterModel footerModel = model.getGridFooterModel();
        if (footerModel != null) {
            footerController = new GridFooterController(this);
            GridFooterView footerView = new GridFooterView(context);
            footerController.setView(footerView);
            footerController.setModel(footerModel);

            addChild(footerController);
            footerController.refresh();

            footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutView.addView(footerView);
        }
    }

    @Override
    protected void applyDesignInfo(boolean changeTheme) {
        super.applyDesignInfo(changeTheme);

        GridLayoutModel model = getModel();

        // Each existing child gets the current section model again before it reloads, so a model
        // replaced on this layout reaches its children. Sections without a controller are skipped.
        if (headerController != null) {
            headerController.setModel(model.getGridHeaderModel());
            headerController.reload(true);
        }

        if (footerController != null) {
            footerController.setModel(model.getGridFooterModel());
            footerController.reload(true);
        }

        if (bodyController != null) {
            bodyController.setModel(model.getGridBodyModel());
            bodyController.reload(true);
        }

        if (recyclerBodyController != null) {
            recyclerBodyController.setModel(model.getGridBodyModel());
            recyclerBodyController.reload(true);
        }

        // The width is recomputed last, after the children have reloaded; below level 1 this does
        // nothing.
        updateLayoutWidth();
    }

    /**
     * Returns null when the body uses a recycler view, when there is no body, or before the first
     * render. getRecyclerBodyController works the other way round, for recycler bodies.
     */
    public GridBodyController getBodyController() {
        return bodyController;
    }

    public GridFooterController getFooterController() {
        return footerController;
    }

    public RecyclerBodyController getRecyclerBodyController() {
        return recyclerBodyController;
    }

    /**
     * Only the outermost layout registers itself for configuration changes, which then call
     * updateLayoutWidth.
     */
    public void attachView(UIGridLayout view) {
        super.setView(view);

        if (nestingLevel == 1) {
            getView().setOnConfigurationChangedListener(this);
        }
    }

    private boolean isChildrenBound;

    public GridLayoutModelController() {
        this(null);
    }

    public GridLayoutModelController(GridLayoutModelController parent) {
        super(parent);

        if (parent == null) {
            nestingLevel = 1;
        } else {
            this.nestingLevel = parent.nestingLevel + 1;
        }
    }

    @Override
    public String toString() {
        return nestingLevel + ":" + super.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutWidth();
    }

    /**
     * Sets the width to the larger of the minimum content width converted from dp to pixels and
     * the screen width, so the root layout is never narrower than the screen. Example: if 500 dp
     * converts to 1000 px, an 800 px screen gives 1000 and a 1200 px screen gives 1200. Without
     * layout params it logs an error and leaves the width unchanged.
     */
    private void updateLayoutWidth() {
        if (nestingLevel != 1) {
            return;
        }

        UIGridLayout layoutView = getView();
        GridLayoutModel model = getModel();

        Point screenSize = ViewUtils.getScreenSize(layoutView.getContext());
        final int screenWidth = screenSize.x;
        ViewGroup.LayoutParams lp = layoutView.getLayoutParams();
        final int contentWidth = model.getMinimumContentWidth();
        if (lp == null) {
            LogUtil.error(GridLayoutModelController.class, "updateUI: lp is null");
            return;
        }

        int realContentWidth = DensityScaler.dpToPx(contentWidth);
        final int newWidth = realContentWidth >= screenWidth ? realContentWidth : screenWidth;
        lp.width = newWidth;
        layoutView.requestLayout();
    }

    /**
     * GONE takes the header out of the layout as well as hiding it. The method does nothing when
     * the model has no header or before the first render.
     */
    public void setHeaderVisible(boolean isVisible) {
        if (headerController != null) {
            if (isVisible) {
                headerController.getView().setVisibility(View.VISIBLE);
            } else {
                headerController.getView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule for the footer: GONE frees its space, and nothing happens when there is no footer
     * controller.
     */
    public void setFooterVisible(boolean isVisible) {
        if (footerController != null) {
            if (isVisible) {
                footerController.getView().setVisibility(View.VISIBLE);
            } else {
                footerController.getView().setVisibility(View.GONE);
            }
        }
    }
}

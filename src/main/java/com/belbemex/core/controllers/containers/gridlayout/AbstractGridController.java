/*
 * Base controller for grid components whose look comes from the model's grid design info.
 * Rendering marks the controller initialized and applies visibility, background and borders, and
 * top and bottom margins; later reloads re-apply that design info instead of running the base
 * reload. A controller that is not standalone takes its config from a parent
 * AbstractGridController when there is one. The lookup recurses upward, so a nested grid uses the
 * config of its nearest standalone ancestor or of the topmost controller in its grid chain.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.belbemex.core.helpers.ui.BackgroundBorders;
import com.belbemex.core.models.base.gridlayout.GridModel;
import com.belbemex.core.models.base.gridlayout.GridViewDesignInfo;

import unnamed.ApiDataSource;
import unnamed.ComponentController;

public abstract class AbstractGridController<M extends GridModel, V extends ViewGroup> extends ComponentController<M, V> {
    private final GridLayoutModelController parentLayout;
    /**
     * Set on first render; from then on reload only re-applies the design info.
     */
    private boolean initialized;

    public AbstractGridController(GridLayoutModelController parentLayout) {
        this.parentLayout = parentLayout;
    }

    @Override
    public void reload(boolean refreshFromParent) {
        // Before the first render the base reload is used instead.
        if (initialized) {
            applyDesignInfo(true);
        } else {
            super.reload(refreshFromParent);
        }
    }

    @Override
    public boolean isVisible() {
        return getModel().isVisible();
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean force) {
        initialized = true;
        applyDesignInfo(force);
    }

    public GridLayoutModelController getParentLayout() {
        return parentLayout;
    }

    /**
     * Walks up through grid parents and returns true as soon as a standalone controller is found;
     * a non-grid parent or none ends the walk with false. Subclasses become standalone by
     * overriding isStandalone.
     */
    boolean hasLayoutAncestor() {
        if (isStandalone()) {
            return true;
        }
        ComponentController parent = getParent();
        if (parent instanceof AbstractGridController) {
            return ((AbstractGridController) parent).hasLayoutAncestor();
        }
        return false;
    }

    protected void applyDesignInfo(boolean force) {
        M model = getModel();
        V view = getView();
        if (model.isVisible()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        final GridViewDesignInfo designInfo = model.getGridViewDesignInfo();
        if (designInfo != null) {
            BackgroundBorders.apply(designInfo, view);
            // Margins are applied after the next global layout, once the view sits in its parent;
            // the listener removes itself so each call applies them once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // With no params on the view yet, the parent ViewGroup generates default ones.
                    if (params == null) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            params = ((ViewGroup) parent).generateLayoutParams(null);
                        }
                    }
                    if (params != null) {
                        int topMargin = designInfo.getTopMargin();
                        int bottomMargin = designInfo.getBottomMargin();
                        // Only params that carry margins receive them; other params types are set
                        // back on the view unchanged.
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
                        }
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomMargin;
                        }
                        view.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * The model id serves as this controller's key.
     */
    @Override
    public String computeKey() {
        return getModel().getId();
    }

    protected boolean isStandalone() {
        return false;
    }

    @Override
    public ApiDataSource getConfig() {
        if (isStandalone()) {
            return super.getConfig();
        } else {
            ComponentController parent = getParent();
            if (parent instanceof AbstractGridController) {
                return parent.getConfig();
            }
            return super.getConfig();
        }
    }
}

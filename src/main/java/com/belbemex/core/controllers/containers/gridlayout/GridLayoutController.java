/*
 * Renders a grid component. The first render creates a GridLayoutModelController, binds it to this
 * view and adds it as a child; later renders give the same controller the new layout model and
 * reload it.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.os.Bundle;

import com.belbemex.core.models.base.gridlayout.GridComponentModel;
import com.belbemex.core.views.containers.gridlayout.UIGridLayout;

import unnamed.DataComponentView;
import unnamed.TransformLinkResolver;

/**
 * Wraps a GridLayoutModelController and forwards the value-range queries to its body controller.
 */
public class GridLayoutController extends DataComponentView<GridComponentModel, UIGridLayout>
        implements TransformLinkResolver.ValueRange
{
    private GridLayoutModelController layoutController;

    @Override
    protected void onRender(Bundle previous, boolean reload)
    {
        super.onRender(previous, reload);

        UIGridLayout layoutView = getView();
        GridLayoutModelController controller = layoutController;
        // Reusing the existing controller on re-render keeps its child rows and state instead of
        // adding a second controller.
        if (controller == null)
        {
            layoutController = controller = new GridLayoutModelController();
            controller.setModel(getModel().getGridLayoutModel());
            controller.attachView(layoutView);
            addChild(controller);
            controller.refresh();
        }
        else
        {
            controller.setModel(getModel().getGridLayoutModel());
            controller.reload(true);
        }
    }

    @Override
    protected String getPathSegment()
    {
        return null;
    }

    /**
     * Each query returns 0 and applyTo does nothing while the layout has no body controller. These
     * methods read layoutController directly, so they need onRender to have run first.
     */
    @Override
    public int getTotal()
    {
        GridBodyController bodyController = layoutController.getBodyController();
        return bodyController != null ? bodyController.getTotal() : 0;
    }

    @Override
    public int getMin()
    {
        GridBodyController bodyController = layoutController.getBodyController();
        return bodyController != null ? bodyController.getMin() : 0;
    }

    @Override
    public int getMax()
    {
        GridBodyController bodyController = layoutController.getBodyController();
        return bodyController != null ? bodyController.getMax() : 0;
    }

    @Override
    public void applyTo(Paginator.PageListener pageListener)
    {
        GridBodyController bodyController = layoutController.getBodyController();
        if (bodyController != null) bodyController.applyTo(pageListener);
    }
}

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
    private GridLayoutModelController bodyController;

    @Override
    protected void onRender(Bundle previous, boolean reload)
    {
        super.onRender(previous, reload);

        UIGridLayout fl = getView();
        // The inner controller is created on the first render only; later renders give it the new
        // model and reload it.
        GridLayoutModelController smartBodyController = bodyController;
        if (smartBodyController == null)
        {
            bodyController = smartBodyController = new GridLayoutModelController();
            smartBodyController.setModel(getModel().getGridLayoutModel());
            smartBodyController.attachView(fl);
            addChild(smartBodyController);
            smartBodyController.refresh();
        }
        else
        {
            smartBodyController.setModel(getModel().getGridLayoutModel());
            smartBodyController.reload(true);
        }
    }

    @Override
    protected String getPathSegment()
    {
        return null;
    }

    @Override
    public int getTotal()
    {
        // Each query returns 0 until a body controller exists.
        GridBodyController smartBodyController = bodyController.getBodyController();
        return smartBodyController != null ? smartBodyController.getTotal() : 0;
    }

    @Override
    public int getMin()
    {
        GridBodyController smartBodyController = bodyController.getBodyController();
        return smartBodyController != null ? smartBodyController.getMin() : 0;
    }

    @Override
    public int getMax()
    {
        GridBodyController smartBodyController = bodyController.getBodyController();
        return smartBodyController != null ? smartBodyController.getMax() : 0;
    }

    @Override
    public void applyTo(Paginator.PageListener pageListener)
    {
        GridBodyController smartBodyController = bodyController.getBodyController();
        if (smartBodyController != null) smartBodyController.applyTo(pageListener);
    }
}

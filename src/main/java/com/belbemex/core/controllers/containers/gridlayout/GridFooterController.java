/*
 * Builds a vertical footer containing one full-width row for each row model in the footer model,
 * with each row attached as a child controller.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.belbemex.core.models.base.gridlayout.GridFooterModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.views.containers.gridlayout.GridFooterView;
import com.belbemex.core.views.containers.gridlayout.GridRowView;

public class GridFooterController extends AbstractGridController<GridFooterModel, GridFooterView>
{

    public GridFooterController(GridLayoutModelController layoutController)
    {
        super(layoutController);
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean reload)
    {
        super.onRender(savedInstanceState, reload);

        GridFooterModel model = getModel();
        GridFooterView footerView = getView();
        footerView.setOrientation(LinearLayout.VERTICAL);

        // Each row is refreshed after addChild and before its view is added to the footer; rows
        // are added in model order.
        for (GridRowModel rowModel : model.getGridRowModels())
        {
            GridRowController rowController = new GridRowController(getParentLayout());
            GridRowView gridRowView = new GridRowView(footerView.getContext());
            rowController.setModel(rowModel);
            rowController.bindView(gridRowView);

            addChild(rowController);
            rowController.refresh();

            gridRowView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            footerView.addView(gridRowView);
        }

    }
}

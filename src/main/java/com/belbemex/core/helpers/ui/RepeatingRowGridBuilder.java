/*
 * Converts a RepeatingRowContainerModel into a GridComponentModel whose layout holds one body, one
 * row and one column. The body carries the collection settings: path, property, ordering, page
 * size, divider colour and empty message. The single column carries the container's components.
 * Nested models get ids from a counter shared across all builds.
 */
package com.belbemex.core.helpers.ui;

import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridComponentModel;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.base.gridlayout.GridModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.models.components.containers.RepeatingRowContainerModel;

import java.util.ArrayList;

/**
 * Builds a grid component model with a single repeating row from a repeating row container model
 */

public abstract class RepeatingRowGridBuilder {
    /**
     * Process-wide counter shared by every build, so ids keep increasing across calls.
     */
    private static int idCounter = 0;

    private static void assignId(GridModel model) {
        // An id is the model's simple class name plus the next counter value, for example
        // GridRowModel_3.
        model.setId(model.getClass().getSimpleName() + "_" + (++idCounter));
    }

    public static GridComponentModel buildGridComponent(RepeatingRowContainerModel model) {
        GridComponentModel gridComponentModel = new GridComponentModel(model);
        GridLayoutModel layoutModel = new GridLayoutModel();
        GridBodyModel bodyModel = new GridBodyModel();
        GridRowModel rowModel = new GridRowModel();
        GridColumnModel gtModel = new GridColumnModel();
        gridComponentModel.setInstanceId(model.getInstanceId());
        assignId(layoutModel);
        assignId(bodyModel);
        assignId(rowModel);
        assignId(gtModel);
        gridComponentModel.setGridLayoutModel(layoutModel);

        layoutModel.setGridBodyModel(bodyModel);
        bodyModel.setGridRowModels(new ArrayList<>());
        bodyModel.getGridRowModels().add(rowModel);
        // The cast truncates the float row height, so 48.7 becomes 48. The same value sets the
        // row's minimum height and the column's height.
        rowModel.setMinHeight((int) model.getIndividualRowHeight());//rows each take this space
        rowModel.setGridColumnModels(new ArrayList<>());
        rowModel.getGridColumnModels().add(gtModel);
        gridComponentModel.setDynamicComponent(true);
        // Copies onto the layout whatever visibility the GridComponentModel took from its
        // constructor.
        layoutModel.setIsVisible(gridComponentModel.getIsVisible());//propagate visibility of the dynamic component
        bodyModel.setContentType("1");
        // Page control type 1 is used when the container shows its count component, and 2
        // otherwise; paging is always enabled.
        bodyModel.setPageControlType(model.isCountComponentVisible() ? 1 : 2);
        bodyModel.setIsPagingEnabled(true);
        bodyModel.setAllowFilterAndSorting(model.isAllowFilterAndSorting());
        bodyModel.setDividerColor(model.getLineColour());
        bodyModel.setEnableEmptyCollectionMessage(model.isEnableEmptyCollectionMessage());
        bodyModel.setEmptyCollectionMessage(model.getEmptyCollectionMessage());
        bodyModel.setPrependParentGridViewPath(true);
        bodyModel.setPath(model.getPath());
        bodyModel.setProperty(model.getLocalProperty());
        bodyModel.setNumberToRepeat(model.getNumberPerPage());
        bodyModel.setOrderByProperty(model.getOrderByProperty());
        bodyModel.setOrderByPropertyValue(model.getOrderByPropertyValue());
        bodyModel.setOrderByType(model.getOrderByType());
        gtModel.setContentType("0");
        gtModel.setAllowDynamic(false);
        gtModel.setComponents(model.getComponents());
        gtModel.setHeight((int) model.getIndividualRowHeight());
        return gridComponentModel;
    }
}

/*
 * Adapts a RepeatingRowContainerModel into a ComponentData that also carries a GridLayoutModel,
 * keeping the source container reachable through getOriginalModel.
 */
package com.belbemex.core.models.base.gridlayout;

import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.components.containers.RepeatingRowContainerModel;

public class GridComponentModel extends ComponentData {

    private RepeatingRowContainerModel originalModel;
    private GridLayoutModel gridLayoutModel;

    /**
     * Leaves both originalModel and gridLayoutModel null; use the other constructor to wrap an
     * existing container.
     */
    public GridComponentModel() {
    }

    public GridLayoutModel getGridLayoutModel() {
        return gridLayoutModel;
    }

    public RepeatingRowContainerModel getOriginalModel() {
        return originalModel;
    }

    public void setGridLayoutModel(GridLayoutModel gridLayoutModel) {
        this.gridLayoutModel = gridLayoutModel;
    }

    public void setOriginalModel(RepeatingRowContainerModel originalModel) {
        this.originalModel = originalModel;
    }

    /**
     * Hands the container to the ComponentData constructor and also keeps the reference itself.
     */
    public GridComponentModel(RepeatingRowContainerModel originalModel) {
        super(originalModel);
        this.originalModel = originalModel;
    }

    @Override
    public void loadPropertyString() {

    }
}

/*
 * Holds the footer section of a grid layout: only its list of rows, bound from the GridRows key
 * and null when that key is absent.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GridFooterModel extends GridModel {

    @JsonProperty("GridRows")
    private List<GridRowModel> gridRowModels;

    public List<GridRowModel> getGridRowModels() {
        return gridRowModels;
    }

    public void setGridRowModels(List<GridRowModel> gridRowModels) {
        this.gridRowModels = gridRowModels;
    }
}

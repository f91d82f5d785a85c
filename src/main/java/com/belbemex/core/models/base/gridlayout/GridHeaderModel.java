/*
 * Holds the header section of a grid layout: its rows plus collapse settings, bound from
 * PascalCase JSON keys.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GridHeaderModel extends GridModel {

    @JsonProperty("GridRows")
    private List<GridRowModel> gridRowModels;

    /**
     * Separate from IsCollectionCollapsible below and from the body's own IsCollapsible; each is
     * read independently through its own getter.
     */
    @JsonProperty("IsCollapsible")
    private boolean isCollapsible;

    /**
     * Stored as a string, unlike the int type and position fields of the other grid models, and
     * set to "2" when ExpandMode is absent.
     */
    @JsonProperty("ExpandMode")
    private String expandMode = "2";

    @JsonProperty("IsCollapsedByDefault")
    private boolean isCollapsedByDefault;

    @JsonProperty("IsCollectionCollapsible")
    private boolean isCollectionCollapsible;

    public String getExpandMode() {
        return expandMode;
    }

    public List<GridRowModel> getGridRowModels() {
        return gridRowModels;
    }

    public boolean isCollapsedByDefault() {
        return isCollapsedByDefault;
    }

    public boolean isCollapsible() {
        return isCollapsible;
    }

    public boolean isCollectionCollapsible() {
        return isCollectionCollapsible;
    }

    public void setExpandMode(String expandMode) {
        this.expandMode = expandMode;
    }

    public void setGridRowModels(List<GridRowModel> gridRowModels) {
        this.gridRowModels = gridRowModels;
    }

    public void setIsCollapsedByDefault(boolean collapsedByDefault) {
        isCollapsedByDefault = collapsedByDefault;
    }

    public void setIsCollapsible(boolean collapsible) {
        isCollapsible = collapsible;
    }

    public void setIsCollectionCollapsible(boolean collectionCollapsible) {
        isCollectionCollapsible = collectionCollapsible;
    }
}

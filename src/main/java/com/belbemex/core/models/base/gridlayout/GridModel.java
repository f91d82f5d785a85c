/*
 * Base class shared by the layout, header, body, footer, row and column models, holding identity
 * (Id, Name, ParentGridViewId), visibility and design info bound from PascalCase JSON keys.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GridModel {

    @JsonProperty("Id")
    private String id;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("ParentGridViewId")
    private String parentGridViewId;

    /**
     * Starts true, so an element without an IsVisible key is visible; the same key is also
     * declared on setJsonIsVisible, and Jackson uses that setter in preference to the field when
     * reading JSON.
     */
    @JsonProperty("IsVisible")
    private boolean isVisible = true;

    @JsonProperty("GridViewDesignInfo")
    private GridViewDesignInfo gridViewDesignInfo;

    public GridViewDesignInfo getGridViewDesignInfo() {
        return gridViewDesignInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentGridViewId() {
        return parentGridViewId;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setGridViewDesignInfo(GridViewDesignInfo gridViewDesignInfo) {
        this.gridViewDesignInfo = gridViewDesignInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Jackson setter for "IsVisible"; routes through setIsVisible so subclass overrides apply.
     */
    @JsonProperty("IsVisible")
    public void setJsonIsVisible(boolean visible) {
        // For a GridRowModel this call reaches its logging override.
        setIsVisible(visible);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentGridViewId(String parentGridViewId) {
        this.parentGridViewId = parentGridViewId;
    }
}

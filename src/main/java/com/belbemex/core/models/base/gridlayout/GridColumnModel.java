/*
 * Describes one column of a grid row: the components it holds, an optional nested GridLayoutModel,
 * and sizing and positioning values. Nesting a layout inside a column lets layouts recurse to any
 * depth. Each level is built from the same header, body, footer, row and column models. Missing
 * JSON keys leave the field defaults in place.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

public class GridColumnModel extends GridModel {

    /**
     * Components placed in the column; null when the JSON omits Components.
     */
    @JsonProperty("Components")
    private List<ComponentData> components;

    /**
     * A nested layout, so a column can contain a whole grid of its own and code walking the tree
     * must recurse through it.
     */
    @JsonProperty("GridLayout")
    private GridLayoutModel gridLayoutModel;

    @JsonProperty("ContentType")
    private String contentType;

    @JsonProperty("MinWidth")
    private int minWidth;

    /**
     * The width unit is a string while width, height and relativePositionType are ints; each keeps
     * its initializer when the JSON omits its key, and no setter checks ranges.
     */
    @JsonProperty("UnitToUseForWidthDefinition")
    private String unitToUseForWidthDefinition = "1";

    @JsonProperty("Width")
    private int width = 100;

    /**
     * GridRowModel ignores an AllowDynamic key, so this flag is bound only at column level.
     */
    @JsonProperty("AllowDynamic")
    private boolean allowDynamic = true;

    @JsonProperty("Height")
    private int height = -2;

    @JsonProperty("RelativePositionType")
    private int relativePositionType = 1;

    @JsonProperty("UseRemainingSpaceOfWrapper")
    private boolean useRemainingSpaceOfWrapper;

    public List<ComponentData> getComponents() {
        return components;
    }

    public String getContentType() {
        return contentType;
    }

    public GridLayoutModel getGridLayoutModel() {
        return gridLayoutModel;
    }

    public int getHeight() {
        return height;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getRelativePositionType() {
        return relativePositionType;
    }

    public String getUnitToUseForWidthDefinition() {
        return unitToUseForWidthDefinition;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAllowDynamic() {
        return allowDynamic;
    }

    public boolean isUseRemainingSpaceOfWrapper() {
        return useRemainingSpaceOfWrapper;
    }

    public void setAllowDynamic(boolean allowDynamic) {
        this.allowDynamic = allowDynamic;
    }

    public void setComponents(List<ComponentData> components) {
        this.components = components;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setGridLayoutModel(GridLayoutModel gridLayoutModel) {
        this.gridLayoutModel = gridLayoutModel;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setRelativePositionType(int relativePositionType) {
        this.relativePositionType = relativePositionType;
    }

    public void setUnitToUseForWidthDefinition(String unitToUseForWidthDefinition) {
        this.unitToUseForWidthDefinition = unitToUseForWidthDefinition;
    }

    public void setUseRemainingSpaceOfWrapper(boolean useRemainingSpaceOfWrapper) {
        this.useRemainingSpaceOfWrapper = useRemainingSpaceOfWrapper;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

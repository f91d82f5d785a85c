/*
 * Holds the body section of a grid layout as bound from JSON: the rows to render, the data path
 * they repeat over, add and remove permissions, filter, sort and paging settings, and the message
 * for an empty collection. Most fields map to PascalCase JSON keys through @JsonProperty. A few
 * fields are kept out of JSON or carry no explicit name, and are filled by code through their
 * setters. Every accessor is a plain get or set with no validation, so callers own range and null
 * checks.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GridBodyModel extends GridModel {

    /**
     * Row models of the body; stays null if the JSON has no GridRows key, so callers must check
     * before iterating.
     */
    @JsonProperty("GridRows")
    private List<GridRowModel> gridRowModels;

    @JsonProperty("Path")
    private String path;

    @JsonProperty("CanAdd")
    private boolean canAdd;

    @JsonProperty("CanRemove")
    private boolean canRemove;

    @JsonProperty("AllowFilterAndSorting")
    private boolean allowFilterAndSorting;

    @JsonProperty("OrderByProperty")
    private String orderByProperty;

    @JsonProperty("OrderByPropertyValue")
    private String orderByPropertyValue;

    @JsonProperty("OrderByType")
    private String orderByType;

    @JsonProperty("FilterAndSortingSource")
    private String filterAndSortingSource;

    /**
     * Jackson keeps field initializers when a key is missing, so both repeat counts start at 25
     * unless the JSON supplies NumberToRepeat or FullPageNumberToRepeat; no bound is enforced, so
     * 0 or negative values pass through unchanged.
     */
    @JsonProperty("NumberToRepeat")
    private int numberToRepeat = 25;

    @JsonProperty("FullPageNumberToRepeat")
    private int fullPageNumberToRepeat = 25;

    @JsonProperty("ContentType")
    private String contentType;

    /**
     * Boxed, so an absent key stays null rather than false; unboxing the getter's result into a
     * boolean while it is null throws a NullPointerException.
     */
    @JsonProperty("EnableEmptyCollectionMessage")
    private Boolean enableEmptyCollectionMessage;

    @JsonProperty("EmptyCollectionMessage")
    private String emptyCollectionMessage;

    @JsonProperty("Property")
    private String property;

    @JsonProperty("IsClickThroughAllowed")
    private boolean isClickThroughAllowed;

    @JsonProperty("IsCollapsible")
    private boolean isCollapsible;

    /**
     * Defaults to true, so a body without a PrependParentGridViewPath key behaves as if it were
     * set.
     */
    @JsonProperty("PrependParentGridViewPath")
    private boolean prependParentGridViewPath = true;

    @JsonProperty("PositionTypeForAddBehaviour")
    private String positionTypeForAddBehaviour;

    @JsonProperty("ItemName")
    private String itemName;

    @JsonProperty("IsPagingEnabled")
    private boolean isPagingEnabled;

    private int pageControlType = 0;

    @JsonIgnore
    private boolean useFullPageView;

    /**
     * Like pageControlType, carries no explicit JSON name and starts at 0.
     */
    private int rowsGroupMinHeight;

    @JsonIgnore
    private boolean hasPointInTimeChild;

    /**
     * No JSON name and no default, so getDividerColor returns null until set.
     */
    private String dividerColor;

    public String getContentType() {
        return contentType;
    }

    public String getDividerColor() {
        return dividerColor;
    }

    public String getEmptyCollectionMessage() {
        return emptyCollectionMessage;
    }

    public String getFilterAndSortingSource() {
        return filterAndSortingSource;
    }

    public int getFullPageNumberToRepeat() {
        return fullPageNumberToRepeat;
    }

    public List<GridRowModel> getGridRowModels() {
        return gridRowModels;
    }

    public String getItemName() {
        return itemName;
    }

    public int getNumberToRepeat() {
        return numberToRepeat;
    }

    public String getOrderByProperty() {
        return orderByProperty;
    }

    public String getOrderByPropertyValue() {
        return orderByPropertyValue;
    }

    public String getOrderByType() {
        return orderByType;
    }

    public int getPageControlType() {
        return pageControlType;
    }

    public String getPath() {
        return path;
    }

    public String getPositionTypeForAddBehaviour() {
        return positionTypeForAddBehaviour;
    }

    public String getProperty() {
        return property;
    }

    public int getRowsGroupMinHeight() {
        return rowsGroupMinHeight;
    }

    @JsonIgnore
    public boolean hasPointInTimeChild() {
        return hasPointInTimeChild;
    }

    public boolean isAllowFilterAndSorting() {
        return allowFilterAndSorting;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public boolean isClickThroughAllowed() {
        return isClickThroughAllowed;
    }

    public boolean isCollapsible() {
        return isCollapsible;
    }

    /**
     * Returns the boxed value as is, so null means the JSON gave no EnableEmptyCollectionMessage.
     */
    public Boolean isEnableEmptyCollectionMessage() {
        return enableEmptyCollectionMessage;
    }

    public boolean isPagingEnabled() {
        return isPagingEnabled;
    }

    public boolean isPrependParentGridViewPath() {
        return prependParentGridViewPath;
    }

    public boolean isUseFullPageView() {
        return useFullPageView;
    }

    public void setAllowFilterAndSorting(boolean allowFilterAndSorting) {
        this.allowFilterAndSorting = allowFilterAndSorting;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDividerColor(String dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setEmptyCollectionMessage(String emptyCollectionMessage) {
        this.emptyCollectionMessage = emptyCollectionMessage;
    }

    public void setEnableEmptyCollectionMessage(Boolean enableEmptyCollectionMessage) {
        this.enableEmptyCollectionMessage = enableEmptyCollectionMessage;
    }

    public void setFilterAndSortingSource(String filterAndSortingSource) {
        this.filterAndSortingSource = filterAndSortingSource;
    }

    public void setFullPageNumberToRepeat(int fullPageNumberToRepeat) {
        this.fullPageNumberToRepeat = fullPageNumberToRepeat;
    }

    public void setGridRowModels(List<GridRowModel> gridRowModels) {
        this.gridRowModels = gridRowModels;
    }

    @JsonIgnore
    public void setHasPointInTimeChild(boolean hasPointInTimeChild) {
        this.hasPointInTimeChild = hasPointInTimeChild;
    }

    public void setIsClickThroughAllowed(boolean isClickThroughAllowed) {
        this.isClickThroughAllowed = isClickThroughAllowed;
    }

    public void setIsCollapsible(boolean isCollapsible) {
        this.isCollapsible = isCollapsible;
    }

    public void setIsPagingEnabled(boolean pagingEnabled) {
        isPagingEnabled = pagingEnabled;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setNumberToRepeat(int numberToRepeat) {
        this.numberToRepeat = numberToRepeat;
    }

    public void setOrderByProperty(String orderByProperty) {
        this.orderByProperty = orderByProperty;
    }

    public void setOrderByPropertyValue(String orderByPropertyValue) {
        this.orderByPropertyValue = orderByPropertyValue;
    }

    public void setOrderByType(String orderByType) {
        this.orderByType = orderByType;
    }

    public void setPageControlType(int pageControlType) {
        this.pageControlType = pageControlType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPositionTypeForAddBehaviour(String positionTypeForAddBehaviour) {
        this.positionTypeForAddBehaviour = positionTypeForAddBehaviour;
    }

    public void setPrependParentGridViewPath(boolean prependParentGridViewPath) {
        this.prependParentGridViewPath = prependParentGridViewPath;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setRowsGroupMinHeight(int rowsGroupMinHeight) {
        this.rowsGroupMinHeight = rowsGroupMinHeight;
    }

    public void setUseFullPageView(boolean useFullPageView) {
        this.useFullPageView = useFullPageView;
    }
}

/*
 * Top-level grid layout that joins a header, body and footer section, each a GridModel subclass
 * holding rows of columns. It adds form-level settings such as form type, tracker type and
 * placement, where the save action sits and whether paging navigation is pinned. A GridColumnModel
 * can hold another GridLayoutModel, so layouts nest inside columns of other layouts. Int and
 * boolean settings keep their initializer values when the JSON omits the key.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GridLayoutModel extends GridModel {

    @JsonProperty("GridLayoutFormType")
    private int gridLayoutFormType;

    /**
     * Tracker type, tracker placement and save action position all default to 1 and form type to 0
     * when their keys are missing; no setter validates the values.
     */
    @JsonProperty("GridLayoutFormTrackerType")
    private int gridLayoutFormTrackerType = 1;

    /**
     * Pinned by default; a JSON false or setPagingNavigationPinned(false) turns it off.
     */
    @JsonProperty("IsPagingNavigationPinned")
    private boolean isPagingNavigationPinned = true;

    @JsonProperty("GridLayoutFormTrackerPlacementType")
    private int gridLayoutFormTrackerPlacementType = 1;

    /**
     * Each section is null when its key is absent, so callers must check before reaching its rows.
     */
    @JsonProperty("GridHeader")
    private GridHeaderModel gridHeaderModel;

    @JsonProperty("GridFooter")
    private GridFooterModel gridFooterModel;

    @JsonProperty("GridBody")
    private GridBodyModel gridBodyModel;

    @JsonProperty("SaveActionPositionType")
    private int saveActionPositionType = 1;

    /**
     * Both default to false and are only stored here; nothing in this class reads them.
     */
    @JsonProperty("RemoveParentGridHeader")
    private boolean removeParentGridHeader;

    @JsonProperty("RemoveParentGridFooter")
    private boolean removeParentGridFooter;

    @JsonIgnoreProperties
    private int minimumContentWidth;

    @JsonIgnoreProperties
    private boolean matchVertical;

    @JsonIgnoreProperties
    private boolean useRecyclerView;

    public GridBodyModel getGridBodyModel() {
        return gridBodyModel;
    }

    public GridFooterModel getGridFooterModel() {
        return gridFooterModel;
    }

    public GridHeaderModel getGridHeaderModel() {
        return gridHeaderModel;
    }

    public int getGridLayoutFormTrackerPlacementType() {
        return gridLayoutFormTrackerPlacementType;
    }

    public int getGridLayoutFormTrackerType() {
        return gridLayoutFormTrackerType;
    }

    public int getGridLayoutFormType() {
        return gridLayoutFormType;
    }

    public int getMinimumContentWidth() {
        return minimumContentWidth;
    }

    public int getSaveActionPositionType() {
        return saveActionPositionType;
    }

    public boolean isMatchVertical() {
        return matchVertical;
    }

    public boolean isPagingNavigationPinned() {
        return isPagingNavigationPinned;
    }

    public boolean isRemoveParentGridFooter() {
        return removeParentGridFooter;
    }

    public boolean isRemoveParentGridHeader() {
        return removeParentGridHeader;
    }

    public boolean isUseRecyclerView() {
        return useRecyclerView;
    }

    public void setGridBodyModel(GridBodyModel gridBodyModel) {
        this.gridBodyModel = gridBodyModel;
    }

    public void setGridFooterModel(GridFooterModel gridFooterModel) {
        this.gridFooterModel = gridFooterModel;
    }

    public void setGridHeaderModel(GridHeaderModel gridHeaderModel) {
        this.gridHeaderModel = gridHeaderModel;
    }

    public void setGridLayoutFormTrackerPlacementType(int gridLayoutFormTrackerPlacementType) {
        this.gridLayoutFormTrackerPlacementType = gridLayoutFormTrackerPlacementType;
    }

    public void setGridLayoutFormTrackerType(int gridLayoutFormTrackerType) {
        this.gridLayoutFormTrackerType = gridLayoutFormTrackerType;
    }

    public void setGridLayoutFormType(int gridLayoutFormType) {
        this.gridLayoutFormType = gridLayoutFormType;
    }

    public void setMatchVertical(boolean matchVertical) {
        this.matchVertical = matchVertical;
    }

    public void setMinimumContentWidth(int minimumContentWidth) {
        this.minimumContentWidth = minimumContentWidth;
    }

    /**
     * The setter name drops the Is prefix that the field and JSON key use.
     */
    public void setPagingNavigationPinned(boolean pagingNavigationPinned) {
        isPagingNavigationPinned = pagingNavigationPinned;
    }

    public void setRemoveParentGridFooter(boolean removeParentGridFooter) {
        this.removeParentGridFooter = removeParentGridFooter;
    }

    public void setRemoveParentGridHeader(boolean removeParentGridHeader) {
        this.removeParentGridHeader = removeParentGridHeader;
    }

    public void setSaveActionPositionType(int saveActionPositionType) {
        this.saveActionPositionType = saveActionPositionType;
    }

    public void setUseRecyclerView(boolean useRecyclerView) {
        this.useRecyclerView = useRecyclerView;
    }
}

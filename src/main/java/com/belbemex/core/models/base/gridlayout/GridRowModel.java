/*
 * Describes one row of a grid section: its columns, page-break and page-visibility flags, and a
 * minimum height, with every visibility change logged.
 */
package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.LogUtil;

import java.util.List;

/**
 * The row ignores an AllowDynamic key in its JSON, which GridColumnModel does bind.
 */
@JsonIgnoreProperties("AllowDynamic")
public class GridRowModel extends GridModel {

    @JsonProperty("GridColumns")
    private List<GridColumnModel> gridColumnModels;

    @JsonProperty("ApplyPageBreak")
    private boolean applyPageBreak;

    /**
     * Boxed so a JSON null can be stored; isPageVisible treats null as true, so "IsPageVisible":
     * null reads back as visible.
     */
    @JsonProperty("IsPageVisible")
    private Boolean isPageVisible = true;

    /**
     * These two carry no JSON name; enableLocalPopupBase starts false and minHeight 0.
     */
    private boolean enableLocalPopupBase;

    private int minHeight = 0;

    public List<GridColumnModel> getGridColumnModels() {
        return gridColumnModels;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public boolean isApplyPageBreak() {
        return applyPageBreak;
    }

    public boolean isEnableLocalPopupBase() {
        return enableLocalPopupBase;
    }

    public boolean isPageVisible() {
        return isPageVisible != null ? isPageVisible : true;
    }

    public void setApplyPageBreak(boolean applyPageBreak) {
        this.applyPageBreak = applyPageBreak;
    }

    public void setEnableLocalPopupBase(boolean enableLocalPopupBase) {
        this.enableLocalPopupBase = enableLocalPopupBase;
    }

    public void setGridColumnModels(final List<GridColumnModel> gridColumnModels) {
        this.gridColumnModels = gridColumnModels;
    }

    /**
     * Logs every visibility change of the row.
     */
    @Override
    public void setIsVisible(final boolean visible) {
        // The state is updated before logging, so a line such as "called is visible false" means
        // the value is already set; this also fires during JSON reads through
        // GridModel.setJsonIsVisible.
        super.setIsVisible(visible);
        LogUtil.info(this, "called is visible " + visible);
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setPageVisible(Boolean pageVisible) {
        isPageVisible = pageVisible;
    }
}

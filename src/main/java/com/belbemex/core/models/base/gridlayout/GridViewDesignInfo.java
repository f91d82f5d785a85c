package com.belbemex.core.models.base.gridlayout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.BackgroundBorderModel;

/**
 * A grid part's background and borders, plus the top and bottom margins its view gets.
 */
public class GridViewDesignInfo extends BackgroundBorderModel {

    @JsonProperty("TopMargin")
    private int topMargin;

    @JsonProperty("BottomMargin")
    private int bottomMargin;

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}

/*
 * Carries the settings of a draft-hub layout container for Jackson on top of ComponentData. It
 * holds a draftHubIds string and a ShowAllCheckedOut flag, with plain getters and setters.
 */
package com.belbemex.core.models.components.containers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class DraftHubLayoutContainerModel extends ComponentData {

    /**
     * All ids travel in one String; no splitting or parsing of it happens in this class.
     */
    @JsonProperty(value = "DraftHubIds")
    private String draftHubIds;

    @JsonProperty(value = "ShowAllCheckedOut")
    private boolean showAllCheckedOut;

    public DraftHubLayoutContainerModel() {
    }

    public String getDraftHubIds() {
        return draftHubIds;
    }

    public boolean getShowAllCheckedOut() {
        return showAllCheckedOut;
    }

    public void setDraftHubIds(String draftHubIds) {
        this.draftHubIds = draftHubIds;
    }

    public void setShowAllCheckedOut(boolean showAllCheckedOut) {
        this.showAllCheckedOut = showAllCheckedOut;
    }

    protected DraftHubLayoutContainerModel(ComponentData cd) {
        super(cd);
    }
}

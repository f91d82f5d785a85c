/*
 * One worklist summary entry, holding the id, name and group id, plus a favourite flag that is
 * read from JSON.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WorklistSummaryResult {

    /**
     * Primitive boolean stored under "internal_favourite", so a missing key reads as false.
     */
    @JsonProperty("internal_favourite")
    private boolean favourite;

    @JsonProperty("WorklistGroupId")
    private String worklistGroupId;

    @JsonProperty("WorklistId")
    private String worklistId;

    @JsonProperty("WorklistName")
    private String worklistName;

    public String getWorklistGroupId() {
        return worklistGroupId;
    }

    public String getWorklistId() {
        return worklistId;
    }

    public String getWorklistName() {
        return worklistName;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.favourite = isFavourite;
    }

    public void setWorklistGroupId(String worklistGroupId) {
        this.worklistGroupId = worklistGroupId;
    }

    public void setWorklistId(String worklistId) {
        this.worklistId = worklistId;
    }

    public void setWorklistName(String worklistName) {
        this.worklistName = worklistName;
    }

    @Override
    public String toString() {
        // Joins the fields with no separator and prints null fields as "null". Example: id "7",
        // name "Ward" and group "G" give "7WardG".
        return worklistId + worklistName + worklistGroupId;
    }

}

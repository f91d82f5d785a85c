/*
 * Holds one row of a hub data source search result: the ids of the data and its schema, who
 * created and last updated it and when, the completed time, and the deleted, draft and redacted
 * flags with a redaction reason. Jackson maps each field from its capitalised JSON name. The time
 * values stay as strings and are not parsed here.
 */
package com.belbemex.core.models.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HubDataSourceDataSearchResult {
    @JsonProperty("Completed")
    private String completed;

    @JsonProperty("Created")
    private String created;

    @JsonProperty("CreatedBy")
    private String createdBy;

    @JsonProperty("DataId")
    private String dataId;

    /**
     * The three flags are Boolean wrappers, so a value the JSON omits leaves them null rather than
     * false, and a caller must check for null before unboxing.
     */
    @JsonProperty("Deleted")
    private Boolean deleted;

    /**
     * The field is isDraft, but its accessors are getDraft and setDraft, while the redacted flag
     * keeps the Is prefix in getIsRedacted and setIsRedacted.
     */
    @JsonProperty("IsDraft")
    private Boolean isDraft;

    @JsonProperty("IsRedacted")
    private Boolean isRedacted;

    @JsonProperty("LastUpdated")
    private String lastUpdated;

    @JsonProperty("LastUpdatedBy")
    private String lastUpdatedBy;

    /**
     * This is stored as a plain string, and nothing here ties its presence to IsRedacted being
     * true.
     */
    @JsonProperty("RedactedReason")
    private String redactedReason;

    @JsonProperty("SchemaId")
    private String schemaId;

    public String getCompleted() {
        return this.completed;
    }

    public String getCreated() {
        return this.created;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public String getDataId() {
        return this.dataId;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public Boolean getDraft() {
        return this.isDraft;
    }

    public Boolean getIsRedacted() {
        return this.isRedacted;
    }

    public String getLastUpdated() {
        return this.lastUpdated;
    }

    public String getLastUpdatedBy() {
        return this.lastUpdatedBy;
    }

    public String getRedactedReason() {
        return this.redactedReason;
    }

    public String getSchemaId() {
        return this.schemaId;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDraft(Boolean isDraft) {
        this.isDraft = isDraft;
    }

    public void setIsRedacted(Boolean isRedacted) {
        this.isRedacted = isRedacted;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setRedactedReason(String redactedReason) {
        this.redactedReason = redactedReason;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }
}

/*
 * Jackson-serialized form model holding a hub definition, edited data, workflow status and audit
 * fields. getUniqueKey derives an identity from whichever source field is set first.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.security.CryptoManager;

import java.util.Date;

@Deprecated
public class EditableForm {

    public enum Status {
        PUBLISHED, COMPLETED, IN_PROGRESS, ERROR_MANUAL_RESOLVE, REDACTED
    }

    @JsonProperty
    public String hubSchemaId;
    @JsonProperty
    public String rootHubName;
    @JsonProperty
    public Hub hub;
    /**
     * Excluded from JSON, so it is null after deserialization.
     */
    @JsonIgnore
    public HubCollectionResults hubCollectionResults;
    @JsonProperty
    public HubData editedHubData;
    @JsonProperty
    public Status status;
    @JsonProperty
    public Date lastUpdateDate;
    public String dataId;
    @JsonProperty
    public Date createdDate;
    public String lastUpdatedBy;
    public String redactedReason;
    public Integer currentEditingPage;

    /**
     * Precedence: a non-null hub wins, keyed by the SHA-256 hash of its JSON, so forms with equal
     * hub JSON share a key; then dataId; then editedHubData id joined to hubSchemaId, e.g. "42"
     * and "schemaA" give "42schemaA"; else hubSchemaId alone, possibly null. JsonIgnore keeps it
     * out of the JSON.
     */
    @JsonIgnore
    public String getUniqueKey() {
        if(hub != null)
            return CryptoManager.instance.sha256Hash(JsonUtils.toJson(hub));
        if(dataId != null)
            return dataId;
        if(editedHubData != null)
            return editedHubData.getId() + hubSchemaId;
        return hubSchemaId;
    }
}

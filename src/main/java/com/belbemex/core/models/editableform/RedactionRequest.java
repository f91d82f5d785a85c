/*
 * Carries a request to redact one piece of hub data, named by its id, together with the reason for
 * it, under the JSON names HubDataId and RedactionReason.
 */
package com.belbemex.core.models.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedactionRequest {

    @JsonProperty("HubDataId")
    private String hubDataId;

    @JsonProperty("RedactionReason")
    private String redactionReason;

    public String getHubDataId() {
        return this.hubDataId;
    }

    public String getRedactionReason() {
        return this.redactionReason;
    }

    public void setHubDataId(String hubDataId) {
        this.hubDataId = hubDataId;
    }

    public void setRedactionReason(String redactionReason) {
        this.redactionReason = redactionReason;
    }

    public RedactionRequest() {
    }

    /**
     * The arguments are stored through the setters, id first and reason second. Both are strings,
     * so swapping them still compiles.
     */
    public RedactionRequest(String hubDataId, String redactionReason) {
        setHubDataId(hubDataId);
        setRedactionReason(redactionReason);
    }
}

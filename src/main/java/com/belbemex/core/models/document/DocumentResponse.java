/*
 * Extends SaveInfo with three more JSON-bound values: a Challenge, the HubData payload under the
 * key Data, and an int wait time for after a document save. EditDocumentResponse builds on this
 * class, so these keys appear in both responses.
 */
package com.belbemex.core.models.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.shared.SaveInfo;

public class DocumentResponse extends SaveInfo {
    @JsonProperty("Challenge")
    private Challenge challenge;

    @JsonProperty("Data")
    private HubData data;

    /**
     * A primitive int, so it reads as 0 when the key is absent; this class sets no unit for it.
     */
    @JsonProperty("WaitTimeAfterDocumentSave")
    private int waitTimeAfterDocumentSave;

    public Challenge getChallenge() {
        return challenge;
    }

    public HubData getData() {
        return data;
    }

    public int getWaitTimeAfterDocumentSave() {
        return waitTimeAfterDocumentSave;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setData(HubData data) {
        this.data = data;
    }

    public void setWaitTimeAfterDocumentSave(int waitTimeAfterDocumentSave) {
        this.waitTimeAfterDocumentSave = waitTimeAfterDocumentSave;
    }
}

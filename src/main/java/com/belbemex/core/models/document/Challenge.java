/*
 * Holds the challenge carried by a DocumentResponse: the document it concerns, a numeric challenge
 * type and a numeric lock result, each bound to its PascalCase JSON key.
 */
package com.belbemex.core.models.document;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Challenge {
    /**
     * ChallengeType and LockResult are raw int codes with no mapping in this class, and both
     * default to 0 when their key is absent.
     */
    @JsonProperty("ChallengeType")
    private int challengeType;

    @JsonProperty("DocumentId")
    private String documentId;

    @JsonProperty("LockResult")
    private int lockResult;

    public int getChallengeType() {
        return challengeType;
    }

    public String getDocumentId() {
        return documentId;
    }

    public int getLockResult() {
        return lockResult;
    }

    public void setChallengeType(int challengeType) {
        this.challengeType = challengeType;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setLockResult(int lockResult) {
        this.lockResult = lockResult;
    }
}

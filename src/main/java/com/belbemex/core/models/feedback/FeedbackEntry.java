package com.belbemex.core.models.feedback;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.BaseEntity;

/**
 * Feedback record exchanged as JSON. Each field is bound to a capitalized key through its
 * JsonProperty name, so renaming a Java field leaves the wire format unchanged, but changing an
 * annotation changes it.
 */
@SuppressWarnings("unused")
public class FeedbackEntry extends BaseEntity {

    /**
     * String fields stay null when the payload omits their key. No setter here trims, checks or
     * defaults them.
     */
    @JsonProperty("Username")
    private String username;

    @JsonProperty("Feedback")
    private String feedback;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Client")
    private String client;

    @JsonProperty("ClientVersion")
    private String clientVersion;

    /**
     * Positive and negative are two separate flags, not one value. Nothing in this class keeps
     * them exclusive, so both may be true or both false. As primitives they read false when the
     * key is missing.
     */
    @JsonProperty("PositiveFeedback")
    private boolean positiveFeedback;

    @JsonProperty("NegativeFeedback")
    private boolean negativeFeedback;

    @JsonProperty("ServerVersion")
    private String serverVersion;

    @JsonProperty("ClientContext")
    private String clientContext;

    /**
     * Get the value of client
     *
     * @return the value of client
     */
    public String getClient() {
        return client;
    }

    /**
     * Set the value of client
     *
     * @param client new value of client
     */
    public void setClient(String client) {
        this.client = client;
    }

    /**
     * Get the value of clientContext
     *
     * @return the value of clientContext
     */
    public String getClientContext() {
        return clientContext;
    }

    /**
     * Set the value of clientContext
     *
     * @param clientContext new value of clientContext
     */
    public void setClientContext(String clientContext) {
        this.clientContext = clientContext;
    }

    /**
     * Get the value of clientVersion
     *
     * @return the value of clientVersion
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * Set the value of clientVersion
     *
     * @param clientVersion new value of clientVersion
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Get the value of feedback
     *
     * @return the value of feedback
     */
    public String getFeedback() {
        return feedback;
    }

    /**
     * Set the value of feedback
     *
     * @param feedback new value of feedback
     */
    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * Get the value of negativeFeedback
     *
     * @return the value of negativeFeedback
     */
    public boolean isNegativeFeedback() {
        // Callers that need a single verdict must check both flags, since false here does not
        // imply the entry is positive.
        return negativeFeedback;
    }

    /**
     * Set the value of negativeFeedback
     *
     * @param negativeFeedback new value of negativeFeedback
     */
    public void setNegativeFeedback(boolean negativeFeedback) {
        this.negativeFeedback = negativeFeedback;
    }

    /**
     * Get the value of positiveFeedback
     *
     * @return the value of positiveFeedback
     */
    public boolean isPositiveFeedback() {
        return positiveFeedback;
    }

    /**
     * Set the value of positiveFeedback
     *
     * @param positiveFeedback new value of positiveFeedback
     */
    public void setPositiveFeedback(boolean positiveFeedback) {
        this.positiveFeedback = positiveFeedback;
    }

    /**
     * Get the value of serverVersion
     *
     * @return the value of serverVersion
     */
    public String getServerVersion() {
        return serverVersion;
    }

    /**
     * Set the value of serverVersion
     *
     * @param serverVersion new value of serverVersion
     */
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * Get the value of title
     *
     * @return the value of title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the value of title
     *
     * @param title new value of title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the value of username
     *
     * @return the value of username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the value of username
     *
     * @param username new value of username
     */
    public void setUsername(String username) {
        this.username = username;
    }

}

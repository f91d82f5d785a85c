/*
 * Abstract Jackson-mapped base that adds identity and revision metadata (Etag, Id, IsNewObject,
 * LastUpdated, LastUpdatedBy, RevisionNumber) to the Deleted flag of PluginBaseQueryable. Every
 * field is private with a plain getter and setter, so subclasses such as PluginComponentData reach
 * it only through the accessors.
 */
package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public abstract class PluginBaseEntity extends PluginBaseQueryable {


    @JsonProperty(value = "Etag")
    private String etag;

    @JsonProperty(value = "Id")
    private String id;

    /**
     * Boxed, so it stays null when absent from the JSON; the accessors for it are named
     * getNewObject and setNewObject.
     */
    @JsonProperty(value = "IsNewObject")
    private Boolean isNewObject;

    @JsonProperty(value = "LastUpdated")
    private Date lastUpdated;

    @JsonProperty(value = "LastUpdatedBy")
    private String lastUpdatedBy;

    /**
     * Boxed like the other metadata, so null means no revision was supplied, not revision 0.
     */
    @JsonProperty(value = "RevisionNumber")
    private Integer revisionNumber;

    public PluginBaseEntity() {
        super();
    }

    public String getEtag() {
        return etag;
    }

    public String getId() {
        return id;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Boolean getNewObject() {
        return isNewObject;
    }

    public Integer getRevisionNumber() {
        return revisionNumber;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setNewObject(Boolean newObject) {
        this.isNewObject = newObject;
    }

    public void setRevisionNumber(Integer revisionNumber) {
        this.revisionNumber = revisionNumber;
    }



}

/*
 * Common identity and revision fields for stored entities, on top of BaseQueryable's deleted flag,
 * mapped from JSON keys. LastUpdated can be set from text through DateUtils.parseDate or directly
 * from a Date.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;

import java.util.Date;

public abstract class BaseEntity extends BaseQueryable
{
    @JsonProperty("Id")
    protected String id;

    @JsonProperty("Etag")
    protected String etag;

    @JsonProperty("RevisionNumber")
    protected Integer revisionNumber;

    @JsonProperty("LastUpdatedBy")
    protected String lastUpdatedBy;

    @JsonProperty("LastUpdated")
    protected Date lastUpdated;

    /**
     * Boxed, so it stays null until set rather than defaulting to false.
     */
    @JsonProperty("IsNewObject")
    protected Boolean isNewObject;

    public String getEtag()
    {
        return etag;
    }

    public String getId()
    {
        return id;
    }

    public Boolean getIsNewObject()
    {
        return isNewObject;
    }

    public Date getLastUpdated()
    {
        return lastUpdated;
    }

    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    public Integer getRevisionNumber()
    {
        return revisionNumber;
    }

    public void setEtag(String etag)
    {
        this.etag = etag;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIsNewObject(Boolean isNewObject)
    {
        this.isNewObject = isNewObject;
    }

    public void setLastUpdated(String lastUpdated)
    {
        this.lastUpdated = DateUtils.parseDate(lastUpdated);
    }

    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setRevisionNumber(Integer revisionNumber)
    {
        this.revisionNumber = revisionNumber;
    }

    /**
     * Leaves every field null; a no-argument constructor lets Jackson build the object before
     * filling its fields.
     */
    public BaseEntity()
    {

    }

    /**
     * Copies references, so the copy shares other's Date instance. The deleted flag from
     * BaseQueryable is not copied and starts false. A null other throws NullPointerException.
     */
    public BaseEntity(BaseEntity other)
    {
        this.id = other.id;
        this.etag = other.etag;
        this.revisionNumber = other.revisionNumber;
        this.lastUpdatedBy = other.lastUpdatedBy;
        this.lastUpdated = other.lastUpdated;
        this.isNewObject = other.isNewObject;
    }

    /**
     * Stores the given Date as is without parsing; the String overload parses text instead.
     */
    public void setLastUpdated(Date instance) {
        this.lastUpdated = instance;
    }
}

/*
 * Carries one alert as read from JSON: whether it is active, its category, type and subtype each
 * with a comment, a description, and a created time plus a from–to span. Each field is bound to a
 * capitalised JSON key, text values are stored as given, and instances sit in the alert list of a
 * ContextAlertSeverity.
 */
package com.belbemex.core.models.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;

import java.util.Date;

public class ContextAlertDetail
{
    /**
     * Boxed Boolean, so a missing Active key leaves null and getActive can return null; unboxing
     * that into a boolean throws NullPointerException.
     */
    @JsonProperty("Active")
    private Boolean active;

    @JsonProperty("Category")
    private String category;

    @JsonProperty("CategoryComment")
    private String categoryComment;

    @JsonProperty("Created")
    private Date created;

    @JsonProperty("Description")
    private String description;

    /**
     * From and To are stored independently; nothing here checks that From comes before To or that
     * either is set.
     */
    @JsonProperty("From")
    private Date from;

    @JsonProperty("SubType")
    private String subType;

    @JsonProperty("SubTypeComment")
    private String subTypeComment;

    @JsonProperty("To")
    private Date to;

    @JsonProperty("Type")
    private String type;

    @JsonProperty("TypeComment")
    private String typeComment;

    /**
     * Getters return the stored references, so a caller that changes a returned Date also changes
     * the value held here.
     */
    public Boolean getActive()
    {
        return this.active;
    }

    public String getCategory()
    {
        return this.category;
    }

    public String getCategoryComment()
    {
        return this.categoryComment;
    }

    public Date getCreated()
    {
        return this.created;
    }

    public String getDescription()
    {
        return this.description;
    }

    public Date getFrom()
    {
        return this.from;
    }

    public String getSubType()
    {
        return this.subType;
    }

    public String getSubTypeComment()
    {
        return this.subTypeComment;
    }

    public Date getTo()
    {
        return this.to;
    }

    public String getType()
    {
        return this.type;
    }

    public String getTypeComment()
    {
        return this.typeComment;
    }


    public void setActive(Boolean active)
    {
        this.active = active;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setCategoryComment(String categoryComment)
    {
        this.categoryComment = categoryComment;
    }

    /**
     * Dates arrive as text and are stored as DateUtils.parseDate's result. setFrom and setTo work
     * the same way, so the getters return Date while the setters take String.
     */
    public void setCreated(String created)
    {
        this.created = DateUtils.parseDate(created);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * How null or malformed text is handled is left to DateUtils.parseDate.
     */
    public void setFrom(String from)
    {
        this.from = DateUtils.parseDate(from);
    }

    public void setSubType(String subType)
    {
        this.subType = subType;
    }

    public void setSubTypeComment(String subTypeComment)
    {
        this.subTypeComment = subTypeComment;
    }

    public void setTo(String to)
    {
        this.to = DateUtils.parseDate(to);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setTypeComment(String typeComment)
    {
        this.typeComment = typeComment;
    }
}

/*
 * Root of the model hierarchy: gives each subclass a deleted flag that is both read from JSON and
 * stored as an ORMLite database column.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

public abstract class BaseQueryable
{
    @JsonProperty("Deleted")
    @DatabaseField
    protected boolean deleted;

    public boolean isDeleted()
    {
        return this.deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

}

/*
 * Describes how one data dictionary field of a hub data source is located, restricted and sorted:
 * a path, a restriction operation and value, min and max inclusion flags, case sensitivity, and a
 * sort operation and order. HubDataSource holds a list of these. Jackson binds every field to the
 * PascalCase key on its annotation, and each setter assigns its single value parameter without
 * checks.
 */
package com.belbemex.core.models.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This key is dropped on read without a field to hold it, so inputs that carry it still bind.
 */
@JsonIgnoreProperties({"ExcludeFromFilteringAndSorting"})
public class HubDataSourceMapping {
    @JsonProperty("DataDictionaryId")
    private String dataDictionaryId;

    @JsonProperty("DataDictionaryName")
    private String dataDictionaryName;

    @JsonProperty("IncludeInSortFilter")
    private boolean includeInSortFilter;

    // IncludeMax and IncludeMin are boxed, so they stay null when absent, whereas the primitive
    // flags fall back to false.
    @JsonProperty("IncludeMax")
    private Boolean includeMax;

    @JsonProperty("IncludeMin")
    private Boolean includeMin;

    @JsonProperty("IsCaseSensitive")
    private boolean isCaseSensitive;

    @JsonProperty("Path")
    private String path;

    @JsonProperty("PrimaryRestriction")
    private boolean primaryRestriction;

    // RestrictOperation and RestrictValue are plain strings stored as given. This class does not
    // check them against each other or against any list of operations.
    @JsonProperty("RestrictOperation")
    private String restrictOperation;

    @JsonProperty("RestrictValue")
    private String restrictValue;

    @JsonProperty("SortOperation")
    private String sortOperation;

    // A primitive int, so a mapping read without this key gets 0.
    @JsonProperty("SortOrder")
    private int sortOrder;

    public String getDataDictionaryId() {
        return dataDictionaryId;
    }

    public String getDataDictionaryName() {
        return dataDictionaryName;
    }

    public Boolean getIncludeMax() {
        return includeMax;
    }

    public Boolean getIncludeMin() {
        return includeMin;
    }

    public boolean getIsCaseSensitive() {
        return isCaseSensitive;
    }

    public String getPath() {
        return path;
    }

    // The accessors for primaryRestriction are spelled getPrimaryResriction and
    // setPrimaryResriction. Jackson binds PrimaryRestriction through the annotated field, so these
    // accessor names do not change the JSON key.
    public boolean getPrimaryResriction() {
        return primaryRestriction;
    }

    public String getRestrictOperation() {
        return restrictOperation;
    }

    public String getRestrictValue() {
        return restrictValue;
    }

    public String getSortOperation() {
        return sortOperation;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isIncludeInSortFilter() {
        return includeInSortFilter;
    }

    public void setDataDictionaryId(String value) {
        this.dataDictionaryId = value;
    }

    public void setDataDictionaryName(String value) {
        this.dataDictionaryName = value;
    }

    public void setIncludeInSortFilter(boolean value) {
        this.includeInSortFilter = value;
    }

    public void setIncludeMax(Boolean value) {
        this.includeMax = value;
    }

    public void setIncludeMin(Boolean value) {
        this.includeMin = value;
    }

    public void setIsCaseSensitive(boolean value) {
        this.isCaseSensitive = value;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public void setPrimaryResriction(boolean value) {
        this.primaryRestriction = value;
    }

    public void setRestrictOperation(String value) {
        this.restrictOperation = value;
    }

    public void setRestrictValue(String value) {
        this.restrictValue = value;
    }

    public void setSortOperation(String value) {
        this.sortOperation = value;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }
}

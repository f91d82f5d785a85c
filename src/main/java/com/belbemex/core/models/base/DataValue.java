/*
 * Holds one named value with its path, dictionary id, last-update details and a string-to-string
 * metadata map, bound to JSON by Jackson under capitalised property names. The validation outcome
 * and warning positions live only in memory and are left out of JSON. copyTo and createCopy pass
 * each field across by reference, so a copy shares the same metadata map, warning-position map and
 * Date object as its source. toString joins path and value with "=" and appends the metadata map's
 * text when there is one.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ValidationOutcome;

@SuppressWarnings("WeakerAccess")
public class DataValue {

    @JsonProperty("DataDictionaryId")
    private String dataDictionaryId;

    @JsonProperty("LastUpdatedBy")
    private String lastUpdatedBy;

    @JsonProperty("LastUpdatedDate")
    private Date lastUpdatedDate;

    @JsonProperty("Metadata")
    private Map<String, String> metadata;

    @JsonProperty("Path")
    private String path;

    @JsonProperty("Value")
    private String value;

    @JsonIgnore
    private ValidationOutcome validationWarning;

    @JsonIgnore
    private HashMap<String, Integer> warningPosition;

    /**
     * Runs the no-argument constructor first, then stores the two given strings; every other field
     * starts as null.
     */
    public DataValue(String Path, String Value) {
        this();
        this.path = Path;
        this.value = Value;

    }

    @SuppressWarnings("UnusedDeclaration")
    public DataValue() {
        super();
    }

    /**
     * Overwrites all eight fields of target, including with nulls, so anything target held before
     * is lost; target must not be null.
     */
    public void copyTo(DataValue target) {
        target.path = path;
        target.value = value;
        target.dataDictionaryId = dataDictionaryId;
        target.lastUpdatedDate = lastUpdatedDate;
        target.lastUpdatedBy = lastUpdatedBy;
        target.validationWarning = validationWarning;
        target.warningPosition = warningPosition;
        target.metadata = metadata;

    }

    /**
     * A shallow copy: changing an entry in the copy's metadata or warningPosition map also changes
     * the original's.
     */
    public DataValue createCopy() {
        DataValue result = new DataValue();
        copyTo(result);
        return result;
    }

    public String getDataDictionaryId() {
        return dataDictionaryId;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public String getPath() {
        return path;
    }

    public ValidationOutcome getValidationWarning() {
        return validationWarning;
    }

    public String getValue() {
        return value;
    }

    public HashMap<String, Integer> getWarningPosition() {
        return warningPosition;
    }

    public void setDataDictionaryId(String dataDictionaryId) {
        this.dataDictionaryId = dataDictionaryId;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @JsonIgnore
    @SuppressWarnings("UnusedDeclaration")
    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setValidationWarning(ValidationOutcome validationWarning) {
        this.validationWarning = validationWarning;

    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWarningPosition(HashMap<String, Integer> warningPosition) {
        this.warningPosition = warningPosition;

    }

    @Override
    public String toString() {
        // With path "a" and value "1" this gives "a=1", and with metadata holding k to v it gives
        // "a=1{k=v}"; a null path or value prints as "null".
        String val = path + "=" + value;
        if (metadata != null) {
            val += metadata.toString();
        }
        return val;
    }

    /**
     * Takes text and parses it with DateUtils.parseDate; what is stored for null or unparseable
     * text depends on that helper.
     */
    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = DateUtils.parseDate(lastUpdatedDate);
    }
}

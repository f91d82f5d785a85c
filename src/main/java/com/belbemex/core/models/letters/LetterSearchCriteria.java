/*
 * Search filter for letters, exchanged as JSON. Because it extends PagingContext, an instance also
 * carries whatever PagingContext holds, so one object serves as both the filter and the page
 * request. The flags, identifiers, title, format, patient contexts and start date declared here
 * are stored exactly as their setters receive them. LetterSearchResults echoes an instance back as
 * its Criteria.
 */
package com.belbemex.core.models.letters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.PagingContext;
import com.belbemex.core.models.base.RapportDate;
import com.belbemex.core.models.patient.PatientContexts;

public class LetterSearchCriteria extends PagingContext {

    /**
     * The four exclude flags are boxed Boolean, so each has three states. Null means never set or
     * absent from the JSON, which is distinct from an explicit false.
     */
    @JsonProperty("ExcludeFlagged")
    private Boolean excludeFlagged;

    @JsonProperty("ExcludeRead")
    private Boolean excludeRead;

    @JsonProperty("ExcludeUnFlagged")
    private Boolean excludeUnFlagged;

    @JsonProperty("ExcludeUnRead")
    private Boolean excludeUnRead;


    @JsonProperty("ExternalId")
    private String externalId;

    @JsonProperty("Format")
    private String format;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;


    /**
     * The JSON key is fixed by the annotation, so the Java spelling of this field can change
     * without altering the wire form. Renaming its accessors would still break any callers of
     * getSearchDeacription.
     */
    @JsonProperty("SearchDescription")
    private String searchDeacription;


    @JsonProperty("Since")
    private RapportDate since;

    @JsonProperty("Title")
    private String title;


    public Boolean getExcludeFlagged() {
        return excludeFlagged;
    }

    public Boolean getExcludeRead() {
        return excludeRead;
    }

    public Boolean getExcludeUnFlagged() {
        return excludeUnFlagged;
    }

    public Boolean getExcludeUnRead() {
        return excludeUnRead;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFormat() {
        return format;
    }

    public PatientContexts getPatientContexts() {
        return patientContexts;
    }

    public String getSearchDeacription() {
        return searchDeacription;
    }

    public RapportDate getSince() {
        return since;
    }

    public String getTitle() {
        return title;
    }

    public void setExcludeFlagged(Boolean excludeFlagged) {
        this.excludeFlagged = excludeFlagged;
    }

    public void setExcludeRead(Boolean excludeRead) {
        this.excludeRead = excludeRead;
    }

    public void setExcludeUnFlagged(Boolean excludeUnFlagged) {
        this.excludeUnFlagged = excludeUnFlagged;
    }

    public void setExcludeUnRead(Boolean excludeUnRead) {
        this.excludeUnRead = excludeUnRead;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setSearchDeacription(String searchDeacription) {
        this.searchDeacription = searchDeacription;
    }

    /**
     * Stores the RapportDate reference as passed; passing null leaves the criteria with no Since
     * value.
     */
    public void setSince(RapportDate date) {
        this.since = date;
    }


    public void setTitle(String title) {
        this.title = title;
    }


}

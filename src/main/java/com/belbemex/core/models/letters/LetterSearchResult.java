/*
 * One letter entry returned by a letter search, held inside LetterSearchResults: identifiers,
 * title, format, status flags and two dates. Most setters store their argument unchanged. The two
 * date setters instead take a String and convert it with DateUtils.parseDate, while the matching
 * getters return java.util.Date, so the type a caller sets differs from the type it reads back.
 */
package com.belbemex.core.models.letters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;

import java.util.Date;

/**
 * A single entry of a letter search result.
 */
@Deprecated
public class LetterSearchResult {

    @JsonProperty("AdditionalInfo")
    private String additionalInfo;


    @JsonProperty("CorrectionDetails")
    private String correctionDetails;


    /**
     * This is declared as Date, but its only setter accepts a String. Code outside Jackson
     * therefore cannot assign a Date directly and must supply text that DateUtils.parseDate
     * understands.
     */
    @JsonProperty("DateAdded")
    private Date dateAdded;

    /**
     * Deleted, Flagged, IssueIdentified and Read are boxed Boolean, so each stays null when its
     * key is missing. Unboxing any of them in a condition without a null check throws
     * NullPointerException.
     */
    @JsonProperty("Deleted")
    private Boolean deleted;

    @JsonProperty("Flagged")
    private Boolean flagged;

    @JsonProperty("Format")
    private String format;

    @JsonProperty("IssueIdentified")
    private Boolean issueIdentified;


    @JsonProperty("LastViewed")
    private Date lastViewed;


    /**
     * Letter and patient ids are kept as plain strings; nothing here checks their form.
     */
    @JsonProperty("LetterId")
    private String letterId;


    @JsonProperty("PatientId")
    private String patientId;

    @JsonProperty("Read")
    private Boolean read;

    @JsonProperty("Title")
    private String title;


    public String getAdditionalInfo() {
        return additionalInfo;
    }


    public String getCorrectionDetails() {
        return correctionDetails;
    }


    public Date getDateAdded() {
        return dateAdded;
    }

    public Boolean getDeleted() {
        return deleted;
    }


    public Boolean getFlagged() {
        return flagged;
    }



    public String getFormat() {
        return format;
    }


    public Boolean getIssueIdentified() {
        return issueIdentified;
    }


    public Date getLastViewed() {
        return lastViewed;
    }


    public String getLetterId() {
        return letterId;
    }


    public String getPatientId() {
        return patientId;
    }

    public Boolean getRead() {
        return read;
    }

    public String getTitle() {
        return title;
    }


    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setCorrectionDetails(String correctionDetails) {
        this.correctionDetails = correctionDetails;
    }


    // The date arrives as a string and is parsed here
    public void setDateAdded(String dateAdded) {
        // Whatever parseDate yields, including for null or for text it cannot parse, is stored
        // without any further check.
        this.dateAdded = DateUtils.parseDate(dateAdded);
    }


    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }


    public void setFormat(String format) {
        this.format = format;
    }

    public void setIssueIdentified(Boolean issueIdentified) {
        this.issueIdentified = issueIdentified;
    }


    /**
     * This takes the same String-to-Date path as setDateAdded, so both dates accept exactly the
     * formats DateUtils.parseDate accepts.
     */
    public void setLastViewed(String lastViewed) {
        this.lastViewed = DateUtils.parseDate(lastViewed);
    }

    public void setLetterId(String letterId) {
        this.letterId = letterId;
    }


    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }


    public void setTitle(String title) {
        this.title = title;
    }


}

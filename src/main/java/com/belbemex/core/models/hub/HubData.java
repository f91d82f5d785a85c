package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.models.base.BaseEntity;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.document.DocumentState;
import com.belbemex.core.models.patient.PatientContexts;

import java.util.Date;
import java.util.List;

/**
 * DateCreatedStr is dropped when reading, so only DateCreated fills the creation date.
 */
@JsonIgnoreProperties(value = {"DateCreatedStr"})
@SuppressWarnings("unused")
public class HubData extends BaseEntity {

    /**
     * The id of the hub used to create the hub data object.
     */
    @JsonProperty("HubId")
    private String hubId;

    @JsonProperty("ContextTypeId")
    private String contextTypeId;

    /**
     * The version of the hub schema used to create the hub data object.
     */
    @JsonProperty("HubSchemaVersion")
    private Integer hubSchemaVersion;

    /**
     * The user who created the data
     */
    @JsonProperty("CreatedBy")
    private String createdBy;

    /**
     * The friendly name of the user who created the data
     */
    @JsonProperty("CreatedUserFriendlyName")
    private String createdUserFriendlyName;

    /**
     * The date and time the document was completed.
     */
    @JsonProperty("DateCompleted")
    private Date dateCompleted;

    /**
     * The date and time the document was created.
     */
    @JsonProperty("DateCreated")
    private Date dateCreated;

    /**
     * The date and time the document was published
     */
    @JsonProperty("DatePublished")
    private Date datePublished;

    /**
     * Indicates whether this {@link HubData} represents a draft.
     */
    @JsonProperty("IsDraft")
    private Boolean isDraft;

    /**
     * Indicates whether this {@link HubData} has been redacted.
     */
    @JsonProperty("IsRedacted")
    private boolean isRedacted;

    /**
     * The reason the data was redacted.
     */
    @JsonProperty("RedactedReason")
    private String redactedReason;

    /**
     * The reason the data was edited
     */
    @JsonProperty("EditReason")
    private String editReason;

    /**
     * The date and time of the last external update
     */
    @JsonProperty("LastExternalUpdated")
    private Date lastExternalUpdated;

    /**
     * An identifier that represents the user who locked the data object
     */
    @JsonProperty("LockedBy")
    private String lockedBy;

    /**
     * The name of the user who locked the data.
     */
    @JsonProperty("LockedByName")
    private String lockedByName;

    /**
     * The friendly name of the user who last edited the data.
     */
    @JsonProperty("LastUpdatedUserFriendlyName")
    private String lastUpdatedUserFriendlyName;

    @JsonProperty("ExternalId")
    private String externalId;

    /**
     * The version number of this hub data object.
     */
    @JsonProperty("Version")
    private Integer version;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    /**
     * A collection of HubData values that were used as reference data
     */
    @JsonProperty("ReferenceData")
    private List<DataValue> referenceData;

    /**
     * A collection of HubData values
     */
    @JsonProperty("Values")
    private List<DataValue> values;

    // These flags are Boolean, so null stands for a missing value. isRedacted, by contrast, is a
    // primitive and reads false when absent.
    @JsonProperty("IsPublished")
    private Boolean isPublished;
    @JsonProperty("IsCompleted")
    private Boolean isCompleted;
    @JsonProperty("ReadOnly")
    private Boolean readOnly;

    // The document state is held apart from the Boolean flags. Nothing here keeps the two
    // consistent.
    @JsonProperty("DocumentState")
    private DocumentState documentState;

    public String getContextTypeId() {
        return contextTypeId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedUserFriendlyName() {
        return createdUserFriendlyName;
    }

    public Date getDateCompleted() {
        return dateCompleted;
    }

    // Returns the stored Date itself. Date is mutable, so changing the returned object changes
    // this record.
    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    public DocumentState getDocumentState() {
        return documentState;
    }

    // Returns the boxed flag, which may be null; unboxing it directly throws NullPointerException.
    public Boolean getDraft() {
        return isDraft;
    }

    public String getEditReason() {
        return editReason;
    }

    public String getExternalId() {
        return externalId;
    }

    /**
     * @return the hubId
     */
    public String getHubId() {
        return hubId;
    }

    /**
     * @return the hubSchemaVersion
     */
    public Integer getHubSchemaVersion() {
        return hubSchemaVersion;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    /**
     * @return the isRedacted
     */
    public boolean getIsRedacted() {
        // Returns a primitive and so is never null, unlike getDraft and getPublished.
        return isRedacted;
    }

    public Date getLastExternalUpdated() {
        return lastExternalUpdated;
    }

    public String getLastUpdatedUserFriendlyName() {
        return lastUpdatedUserFriendlyName;
    }

    // LockedBy and LockedByName are set separately. Nothing here keeps them consistent or clears
    // one along with the other.
    public String getLockedBy() {
        return lockedBy;
    }

    public String getLockedByName() {
        return lockedByName;
    }

    public PatientContexts getPatientContexts() {
        return patientContexts;
    }

    public Boolean getPublished() {
        return isPublished;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    /**
     * @return the redactedReason
     */
    public String getRedactedReason() {
        return redactedReason;
    }

    /**
     * @return the referenceData
     */
    public List<DataValue> getReferenceData() {
        return referenceData;
    }

    // Returns the list itself. values and referenceData are separate lists, and neither is copied.
    public List<DataValue> getValues() {
        return values;
    }

    // version and hubSchemaVersion are Integer and null when the payload omits them.
    public Integer getVersion() {
        return version;
    }

    public void setContextTypeId(String contextTypeId) {
        this.contextTypeId = contextTypeId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedUserFriendlyName(String createdUserFriendlyName) {
        this.createdUserFriendlyName = createdUserFriendlyName;
    }

    // Takes text and stores the result of DateUtils.parseDate, while getDateCompleted returns a
    // Date.
    public void setDateCompleted(String dateCompleted) {
        this.dateCompleted = DateUtils.parseDate(dateCompleted);
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = DateUtils.parseDate(dateCreated);
    }

    // Unlike the other date setters, this one takes a Date and stores that instance without
    // parsing or copying.
    public void setDatePublished(Date datePublished) {
        this.datePublished = datePublished;
    }

    public void setDocumentState(DocumentState documentState) {
        this.documentState = documentState;
    }

    public void setDraft(Boolean draft) {
        isDraft = draft;
    }

    public void setEditReason(String editReason) {
        this.editReason = editReason;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * @param hubId the hubId to set
     */
    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    /**
     * @param hubSchemaVersion the hubSchemaVersion to set
     */
    public void setHubSchemaVersion(Integer hubSchemaVersion) {
        this.hubSchemaVersion = hubSchemaVersion;
    }

    public void setIsCompleted(Boolean completed) {
        isCompleted = completed;
    }

    /**
     * @param isRedacted the isRedacted to set
     */
    public void setIsRedacted(Boolean isRedacted) {
        // The argument is unboxed into the primitive field, so passing null throws
        // NullPointerException. Callers must pass a value.
        this.isRedacted = isRedacted;
    }

    // One of two overloads. This one parses text through DateUtils; the one taking a Date stores
    // that instance as given.
    public void setLastExternalUpdated(String lastExternalUpdated) {
        this.lastExternalUpdated = DateUtils.parseDate(lastExternalUpdated);
    }

    public void setLastUpdatedUserFriendlyName(String lastUpdatedUserFriendlyName) {
        this.lastUpdatedUserFriendlyName = lastUpdatedUserFriendlyName;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public void setLockedByName(String lockedByName) {
        this.lockedByName = lockedByName;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setPublished(Boolean published) {
        isPublished = published;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @param redactedReason the redactedReason to set
     */
    public void setRedactedReason(String redactedReason) {
        this.redactedReason = redactedReason;
    }

    /**
     * @param referenceData the referenceData to set
     */
    public void setReferenceData(List<DataValue> referenceData) {
        this.referenceData = referenceData;
    }

    public void setValues(List<DataValue> values) {
        this.values = values;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    // Stores the caller's Date instance, so later changes the caller makes to it show up here.
    public void setLastExternalUpdated(Date date) {
        this.lastExternalUpdated = date;
    }
}

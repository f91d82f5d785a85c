/*
 * Jackson-mapped patient search result: demographic fields mostly held as plain strings, a nested
 * PluginPatientContexts and PluginGp, and restriction flags. It extends PluginBaseQueryable rather
 * than PluginBaseEntity, so it declares its own Id, and it redeclares Deleted with overridden
 * accessors. All fields are private and exposed through plain getters and setters, with no derived
 * values.
 */
package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PluginPatientSearchResult extends PluginBaseQueryable {


    @JsonProperty(value = "Address")
    private String address;

    @JsonProperty(value = "ContactNumber")
    private String contactNumber;

    /**
     * Dates of birth and death are stored as text exactly as received; nothing here parses them or
     * fixes a format.
     */
    @JsonProperty(value = "DateOfBirth")
    private String dateOfBirth;

    @JsonProperty(value = "DateOfDeath")
    private String dateOfDeath;

    /**
     * Hides the inherited protected deleted of PluginBaseQueryable; both fields carry the same
     * JSON name, and this class's accessors touch only this one.
     */
    @JsonProperty(value = "Deleted")
    private Boolean deleted;

    @JsonProperty(value = "Forename")
    private String forename;

    @JsonProperty(value = "Gender")
    private String gender;

    /**
     * A plain GP string kept alongside the structured registeredGp object; no code here derives
     * one from the other or keeps them in step.
     */
    @JsonProperty(value = "GP")
    private String gp;

    @JsonProperty(value = "GPSurgery")
    private String gpSurgery;

    /**
     * Primitive, so an absent value reads as false; isMinorPatient behaves the same way, while the
     * restriction flags below are boxed and stay null.
     */
    @JsonProperty(value = "HasLinkedPatients")
    private boolean hasLinkedPatients;

    /**
     * Declared here because this class does not inherit the Id of PluginBaseEntity.
     */
    @JsonProperty(value = "Id")
    private String id;

    @JsonProperty(value = "IsMinorPatient")
    private boolean isMinorPatient;

    @JsonProperty(value = "LocalId")
    private String localId;

    @JsonProperty(value = "NationalId")
    private String nationalId;

    /**
     * Nested object mapped from its own JSON block; null when the result carries none.
     */
    @JsonProperty(value = "PatientContexts")
    private PluginPatientContexts patientContexts;

    @JsonProperty(value = "Postcode")
    private String postcode;

    @JsonProperty(value = "RegisteredGp")
    private PluginGp registeredGp;

    /**
     * Boxed, so null (not supplied) is distinct from an explicit false.
     */
    @JsonProperty(value = "RestrictedDemographics")
    private Boolean restrictedDemographics;

    @JsonProperty(value = "RestrictedRecord")
    private Boolean restrictedRecord;

    @JsonProperty(value = "SourceSiteCode")
    private String sourceSiteCode;

    @JsonProperty(value = "Surname")
    private String surname;

    @JsonProperty(value = "Title")
    private String title;

    public PluginPatientSearchResult() {
        super();
    }

    public String getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfDeath() {
        return dateOfDeath;
    }

    /**
     * Because of the override, calling getDeleted through a PluginBaseQueryable reference also
     * returns this subclass field, not the inherited one.
     */
    @Override
    public Boolean getDeleted() {
        return deleted;
    }

    public String getForename() {
        return forename;
    }

    public String getGender() {
        return gender;
    }

    public String getGp() {
        return gp;
    }

    public String getGpSurgery() {
        return gpSurgery;
    }

    public String getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public String getNationalId() {
        return nationalId;
    }

    public PluginPatientContexts getPatientContexts() {
        return patientContexts;
    }

    public String getPostcode() {
        return postcode;
    }

    public PluginGp getRegisteredGp() {
        return registeredGp;
    }

    public Boolean getRestrictedDemographics() {
        return restrictedDemographics;
    }

    public Boolean getRestrictedRecord() {
        return restrictedRecord;
    }

    public String getSourceSiteCode() {
        return sourceSiteCode;
    }

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasLinkedPatients() { return hasLinkedPatients; }

    public boolean isMinorPatient() {
        return isMinorPatient;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDateOfDeath(String dateOfDeath) {
        this.dateOfDeath = dateOfDeath;
    }

    /**
     * Writes only the subclass field; the inherited deleted keeps whatever value it had.
     */
    @Override
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGp(String gp) {
        this.gp = gp;
    }

    public void setGpSurgery(String gpSurgery) {
        this.gpSurgery = gpSurgery;
    }

    public void setHasLinkedPatients(boolean hasLinkedPatients) {
        this.hasLinkedPatients = hasLinkedPatients;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMinorPatient(boolean isMinorPatient) {
        this.isMinorPatient = isMinorPatient;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setPatientContexts(PluginPatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setRegisteredGp(PluginGp registeredGp) {
        this.registeredGp = registeredGp;
    }

    public void setRestrictedDemographics(Boolean restrictedDemographics) {
        this.restrictedDemographics = restrictedDemographics;
    }

    public void setRestrictedRecord(Boolean restrictedRecord) {
        this.restrictedRecord = restrictedRecord;
    }

    public void setSourceSiteCode(String sourceSiteCode) {
        this.sourceSiteCode = sourceSiteCode;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }


    public void setTitle(String title) {
        this.title = title;
    }

}

/*
 * Jackson-mapped patient record with names, dates, address, identifiers, registered GP and
 * restriction details, built on BaseEntity. It implements BasePatientRecord, so callers can check
 * the restriction flags and message without knowing the concrete type. The accessors return fields
 * as stored, except getGender, which expands a short gender code into a word and writes that word
 * back into the field.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.Address;
import com.belbemex.core.models.base.BaseEntity;
import com.belbemex.core.models.base.Gp;
import com.belbemex.core.models.base.PatientMetadata;
import com.belbemex.core.models.base.RapportDate;

import java.util.List;

public class Patient extends BaseEntity implements BasePatientRecord {

    @JsonProperty("AdditionalInfo")
    private List<PatientMetadata> additionalInfo;

    @JsonProperty("Address")
    private Address address;

    @JsonProperty("ContactNumber")
    private String contactNumber;

    @JsonProperty("DateOfBirth")
    private RapportDate dateOfBirth;

    @JsonProperty("DateOfDeath")
    private RapportDate dateOfDeath;

    @JsonProperty("ExternalUID")
    private String externalUID;

    @JsonProperty("Forename")
    private String forename;

    @JsonProperty("Gender")
    private String gender;

    @JsonProperty("LocalIdentifier")
    private String localIdentifier;

    @JsonProperty("NationalIdentifier")
    private String nationalIdentifier;

    @JsonProperty("PatientLinksId")
    private String patientLinksId;

    @JsonProperty("ProviderName")
    private String providerName;

    @JsonProperty("RegisteredGp")
    private Gp registeredGp;

    /**
     * A primitive boolean, so it stays false when the JSON has no RestrictedDemographics property;
     * an absent value cannot be told apart from false.
     */
    @JsonProperty("RestrictedDemographics")
    private boolean restrictedDemographics;

    /**
     * Likewise false when RestrictedRecord is absent from the JSON.
     */
    @JsonProperty("RestrictedRecord")
    private boolean restrictedRecord;

    @JsonProperty("RestrictionMessage")
    private String restrictionMessage;

    @JsonProperty("SourceSiteCode")
    private String sourceSiteCode;

    @JsonProperty("Surname")
    private String surname;

    @JsonProperty("Title")
    private String title;

    /**
     * No-argument constructor that lets Jackson create the object before it fills the fields.
     */
    public Patient() {
    }

    public List<PatientMetadata> getAdditionalInfo() {
        return additionalInfo;
    }

    public Address getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public RapportDate getDateOfBirth() {
        return dateOfBirth;
    }

    public RapportDate getDateOfDeath() {
        return dateOfDeath;
    }

    public String getExternalUID() {
        return externalUID;
    }

    public String getForename() {
        return forename;
    }

    /**
     * Matches "M" or "F" in any case, so "m" becomes "Male" and "f" becomes "Female". Null becomes
     * "Not Spec.", and any other value, such as "U" or "", comes back unchanged. The result is
     * stored back in the field, so later calls return the expanded word, and a code set later
     * through setGender is expanded again on its next read.
     */
    public String getGender() {
        if ("M".equalsIgnoreCase(gender)) {
            gender = "Male";
        } else if ("F".equalsIgnoreCase(gender)) {
            gender = "Female";
        } else if (gender == null) {
            gender ="Not Spec.";
        }
        return gender;
    }

    public String getLocalIdentifier() {
        return localIdentifier;
    }

    public String getNationalIdentifier() {
        return nationalIdentifier;
    }

    public String getPatientLinksId() {
        return patientLinksId;
    }

    public Gp getRegisteredGp() {
        return registeredGp;
    }

    /**
     * Restriction text from the JSON; it may be null even when a restriction flag is true, because
     * nothing here links the two.
     */
    @Override
    public String getRestrictionMessage() {
        return restrictionMessage;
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

    @Override
    public boolean isRestrictedDemographics() {
        return restrictedDemographics;
    }

    @Override
    public boolean isRestrictedRecord() {
        return restrictedRecord;
    }

    public void setAdditionalInfo(List<PatientMetadata> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setDateOfBirth(RapportDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDateOfDeath(RapportDate dateOfDeath) {
        this.dateOfDeath = dateOfDeath;
    }

    public void setExternalUID(String externalUID) {
        this.externalUID = externalUID;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    /**
     * Stores the raw value; expansion happens only in getGender.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocalIdentifier(String localIdentifier) {
        this.localIdentifier = localIdentifier;
    }

    public void setNationalIdentifier(String nationalIdentifier) {
        this.nationalIdentifier = nationalIdentifier;
    }

    public void setPatientLinksId(String patientLinksId) {
        this.patientLinksId = patientLinksId;
    }

    /**
     * The parameter name differs from the field name, but the value is stored as given.
     */
    public void setRegisteredGp(Gp gp) {
        this.registeredGp = gp;
    }

    public void setRestrictedDemographics(boolean restrictedDemographics) {
        this.restrictedDemographics = restrictedDemographics;
    }

    public void setRestrictedRecord(boolean restrictedRecord) {
        this.restrictedRecord = restrictedRecord;
    }

    public void setRestrictionMessage(String restrictionMessage) {
        this.restrictionMessage = restrictionMessage;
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

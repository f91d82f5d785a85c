/*
 * Jackson-mapped short summary of a patient: id, names, gender, date of birth and local and
 * national identifiers. It has plain getters and setters. Unlike Patient, getGender returns the
 * stored value as is, so a code such as "M" is not expanded into "Male" and null stays null. None
 * of the fields is checked or defaulted, so any property missing from the JSON reads back as null.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.RapportDate;

public class PatientContextSummary {

    @JsonProperty("DateOfBirth")
    private RapportDate dateOfBirth;

    @JsonProperty("Forename")
    private String forename;

    @JsonProperty("Gender")
    private String gender;

    @JsonProperty("LocalIdentifier")
    private String localIdentifier;

    @JsonProperty("NationalIdentifier")
    private String nationalIdentifier;

    /**
     * Identifier of the summarised patient; it is kept as a separate field alongside the local and
     * national identifiers.
     */
    @JsonProperty("PatientId")
    private String patientId;

    @JsonProperty("Surname")
    private String surname;

    public RapportDate getDateOfBirth() {
        return dateOfBirth;
    }

    public String getForename() {
        return forename;
    }

    public String getGender() {
        return gender;
    }

    public String getLocalIdentifier() {
        return localIdentifier;
    }

    public String getNationalIdentifier() {
        return nationalIdentifier;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getSurname() {
        return surname;
    }

    public void setDateOfBirth(RapportDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocalIdentifier(String localIdentifier) {
        this.localIdentifier = localIdentifier;
    }

    public void setNationalIdentifier(String nationalIdentifier) {
        this.nationalIdentifier = nationalIdentifier;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}

/*
 * Jackson-mapped patient search request that adds search keys to the paging settings of
 * PagingContext. Any ForceLocalSearch property in the JSON is ignored when reading and writing.
 * allIsNull lets a caller check whether any search key was supplied at all.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.Address;
import com.belbemex.core.models.base.PagingContext;
import com.belbemex.core.models.base.RapportDate;

import java.util.List;

@JsonIgnoreProperties("ForceLocalSearch")
public class PatientSearchCriteria extends PagingContext {

    @JsonProperty("Address")
    private Address address;

    @JsonProperty("DateOfBirth")
    private RapportDate dateOfBirth;

    /**
     * Boxed, so it can stay null to mean unset, as distinct from an explicit false.
     */
    @JsonProperty("DisableSiteCodeRestriction")
    private Boolean disableSiteCodeRestriction;

    @JsonProperty("Forename")
    private String forename;

    @JsonProperty("Gender")
    private String gender;

    @JsonProperty("LocalId")
    private String localId;

    @JsonProperty("NationalId")
    private String nationalId;

    /**
     * List of patient ids to search for; a non-null but empty list still counts as set in
     * allIsNull.
     */
    @JsonProperty("PatientIdList")
    private List<String> patientIdList;

    @JsonProperty("Postcode")
    private String postcode;

    @JsonProperty("SearchDescription")
    private String searchDescription;

    @JsonProperty("Surname")
    private String surname;

    /**
     * True if all the keys are null
     */
    public boolean allIsNull() {

        // Checks ten fields; disableSiteCodeRestriction and any inherited paging values are not
        // checked. Only null counts as missing. An empty string such as postcode "" or an empty
        // patientIdList makes the result false. For example, criteria with only gender "F" set
        // return false, and a newly built instance returns true.
        if (this.surname == null
                && this.forename == null
                && this.nationalId == null
                && this.localId == null
                && this.postcode == null
                && this.dateOfBirth == null
                && this.patientIdList == null
                && this.searchDescription == null
                && this.address == null
                && this.gender == null) {
            return true;
        }
        return false;
    }

    public Address getAddress() { return address; }

    public RapportDate getDateOfBirth() { return dateOfBirth; }

    public Boolean getDisableSiteCodeRestriction() { return  disableSiteCodeRestriction; }

    public String getForename() { return forename; }

    public String getGender() { return gender; }

    public String getLocalId() { return localId; }

    public String getNationalId() { return nationalId; }

    public List<String> getPatientIdList() { return patientIdList; }

    public String getPostcode() { return postcode; }

    /**
     * Overrides the inherited getter to return this class's own searchDescription field.
     */
    @Override
    public String getSearchDescription() { return searchDescription; }

    public String getSurname() { return surname; }

    public void setAddress(Address address) { this.address = address; }

    public void setDateOfBirth(RapportDate dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    public void setDisableSiteCodeRestriction(Boolean disableSiteCodeRestriction) { this.disableSiteCodeRestriction = disableSiteCodeRestriction; }

    public void setForename(String forename) { this.forename = forename; }

    public void setGender(String gender) { this.gender = gender; }

    public void setLocalId(String localId) { this.localId = localId; }

    public void setNationalId(String nationalId) { this.nationalId = nationalId; }

    public void setPatientIdList(List<String> patientIdList) { this.patientIdList = patientIdList; }

    public void setPostcode(String postcode) { this.postcode = postcode; }

    /**
     * Overrides the inherited setter to store into this class's field, which is the one allIsNull
     * and getSearchDescription read.
     */
    @Override
    public void setSearchDescription(String searchDescription) { this.searchDescription = searchDescription; }

    public void setSurname(String surname) { this.surname = surname; }
}

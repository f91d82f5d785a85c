/*
 * Holds a contact's name parts, phone number, surgery name and practice address, bound to JSON by
 * Jackson. getFullName builds a display name from the parts, and the class-level ignore keeps that
 * computed fullName out of both reading and writing JSON.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(value = "fullName")
public class Gp {


    @JsonProperty("ContactNumber")
    private String contactNumber;

    @JsonProperty("Forename")
    private String forename;

    @JsonProperty("PracticeAddress")
    private Address practiceAddress;

    @JsonProperty("Surgery")
    private String surgery;

    @JsonProperty("Surname")
    private String surname;

    @JsonProperty("Title")
    private String title;

    @SuppressWarnings("UnusedDeclaration")
    public Gp() {

    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getForename() {
        return forename;
    }

    /**
     * Adds title, forename and surname in that order, each followed by one space, skipping any
     * that is null or empty; trim then drops the last space. Title "Dr", no forename and surname
     * "Lee" give "Dr Lee"; if all three are missing the result is "".
     */
    public String getFullName() {
        String result = "";
        if (this.title != null && !this.title.isEmpty()) {
            result += this.title + " ";
        }
        if (this.forename != null && !this.forename.isEmpty()) {
            result += this.forename + " ";
        }
        if (this.surname != null && !this.surname.isEmpty()) {
            result += this.surname + " ";
        }

        return result.trim();
    }

    public Address getPracticeAddress() {
        return practiceAddress;
    }

    public String getSurgery() {
        return surgery;
    }

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public void setPracticeAddress(Address practiceAddress) {
        this.practiceAddress = practiceAddress;
    }

    public void setSurgery(String surgery) {
        this.surgery = surgery;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

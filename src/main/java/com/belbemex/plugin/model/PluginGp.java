/*
 * Jackson-mapped GP details: name parts, surgery, contact number and a practice Address, with
 * getGpName assembling a display name from the title, forename and surname.
 */
package com.belbemex.plugin.model;

import com.belbemex.core.models.base.Address;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PluginGp {

    @JsonProperty(value = "ContactNumber")
    private String contactNumber;

    @JsonProperty(value = "Forename")
    private String forename;

    @JsonProperty(value = "PracticeAddress")
    private Address practiceAddress;

    @JsonProperty(value = "Surgery")
    private String surgery;

    @JsonProperty(value = "Surname")
    private String surname;

    @JsonProperty(value = "Title")
    private String title;

    public PluginGp() {
        super();
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getForename() {
        return forename;
    }

    /**
     * Appends each of title, forename and surname that is neither null nor empty, each followed by
     * a space; for title "Dr", forename null and surname "Roe" it builds "Dr Roe " and returns "Dr
     * Roe". With all three missing it returns the empty string, never null.
     */
    public String getGpName() {

        String ret = "";
        if (title != null && !title.equals("")) {
            ret += title + " ";
        }
        if (forename != null && !forename.equals("")) {
            ret += forename + " ";
        }
        if (surname != null && !surname.equals("")) {
            ret += surname + " ";
        }

        // Removes the trailing space left by the last appended part, along with any surrounding
        // whitespace of the whole string; the empty result skips this step.
        if (ret.length() > 1) {
            ret = ret.trim();
        }

        return ret;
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

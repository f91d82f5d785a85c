/*
 * Jackson-mapped set of identifiers for a patient in an external system, with its cohorts, linked
 * ids and a map of other ids keyed by name. The class-level ignore list takes RapportId and
 * RapportIds out of JSON reading and writing, so those two fields hold only what their setters put
 * there. Instances order by ExternalId when both sides have one, and otherwise by ExternalName.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties({"RapportId", "RapportIds"})
public class ExternalContext implements Comparable<ExternalContext> {

    @JsonProperty("Cohorts")
    private List<String> cohorts;

    @JsonProperty("ExternalId")
    private String externalId;

    @JsonProperty("ExternalName")
    private String externalName;

    @JsonProperty("LinkedIds")
    private List<String> linkedIds;

    @JsonProperty("LocalId")
    private String localId;

    @JsonProperty("NationalId")
    private String nationalId;

    @JsonProperty("OtherIds")
    private HashMap<String, String> otherIds;

    // Named in JsonIgnoreProperties, so this mapping has no effect on JSON; only setRapportId
    // fills the field.
    @JsonProperty("RapportId")
    private String rapportId;

    // Also in the ignore list, so the field is filled only by setRapportIds.
    @JsonProperty("RapportIds")
    private List<String> rapportIds;

    public List<String> getCohorts() {
        return cohorts;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalName() {
        return externalName;
    }

    public List<String> getLinkedIds() {
        return linkedIds;
    }

    public String getLocalId() {
        return localId;
    }

    public String getNationalId() {
        return nationalId;
    }

    public HashMap<String, String> getOtherIds() {
        return otherIds;
    }

    public String getRapportId() {
        return rapportId;
    }

    public List<String> getRapportIds() {
        return rapportIds;
    }

    public void setCohorts(List<String> cohorts) {
        this.cohorts = cohorts;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setLinkedIds(List<String> linkedIds) {
        this.linkedIds = linkedIds;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setOtherIds(HashMap<String, String> otherIds) {
        this.otherIds = otherIds;
    }

    public void setRapportId(String rapportId) {
        this.rapportId = rapportId;
    }

    public void setRapportIds(List<String> rapportIds) {
        this.rapportIds = rapportIds;
    }

    // Uses plain String ordering on ExternalId when both ids are non-null. Otherwise it uses
    // ExternalName when both names are non-null, and otherwise returns 0. For example, ids "A10"
    // and "A2" give a negative result, so "A10" sorts first. With one id missing and names "Beta"
    // and "Alpha", the result is positive.
    @Override
    public int compareTo(ExternalContext c) {
        if ((c.getExternalId() != null) && (this.getExternalId() != null)) {
            return this.getExternalId().compareTo(c.getExternalId());
        } else {
            if ((this.getExternalName() != null) && (c.getExternalName() != null)) {
                return this.getExternalName().compareTo(c.getExternalName());
            } else {
                return 0;
            }
        }
    }
}

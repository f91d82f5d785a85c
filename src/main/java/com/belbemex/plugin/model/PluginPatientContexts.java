/*
 * Jackson-mapped set of identifiers for one patient, held in public fields with no accessors, so
 * callers read and assign them directly and each field is null until set.
 */
package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.TreeSet;

/**
 * Stores the identifiers and context id's associated with a patient.
 */
public class PluginPatientContexts {

    public PluginPatientContexts() {}

    @JsonProperty(value = "ContextIdAuthToken")
    public String contextIdAuthToken;

    @JsonProperty(value = "ExternalContexts")
    public TreeSet<PluginExternalContext> externalContexts;

    @JsonProperty(value = "PatientLinksId")
    public String patientLinksId;

    @JsonProperty(value = "RapportId")
    public String rapportId;


}

/*
 * Holds the connection settings sent with each Mig request, with every property mapped to a fixed
 * JSON name.
 */
package com.belbemex.core.communication.api.mig

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Stops code shrinking from removing or renaming the members that Jackson reaches by reflection.
 */
@Keep
class MigConnectionInformation {
    /**
     * Defaults to 0 if convert never sets it.
     */
    @JsonProperty("RequestTimeout")
    var requestTimeout: Int = 0

    /**
     * Defaults to 1 rather than 0, so an unset version is still sent as 1.
     */
    @JsonProperty("MigVersion")
    var migVersion: Int = 1

    @JsonProperty("MigUsername")
    var migUsername: String = ""

    @JsonProperty("ProvenanceSystemId")
    var provenanceSystemId: String = ""

    @JsonProperty("ProvenanceSystemName")
    var provenanceSystemName: String = ""

    @JsonProperty("ProvenanceSystemVersion")
    var provenanceSystemVersion: String = ""

    @JsonProperty("ProvenanceSystemOrganisationId")
    var provenanceSystemOrganisationId: String = ""

    @JsonProperty("ProvenanceSystemOrganisationName")
    var provenanceSystemOrganisationName: String = ""

    @JsonProperty("RequestEndpointUrl")
    var requestEndpointUrl: String = ""

    @JsonProperty("CertificateThumbprint")
    var certificateThumbprint: String = ""

    /**
     * The JSON name starts with "GP" in capitals, and the annotation, not the Kotlin name, decides
     * what is written.
     */
    @JsonProperty("GPPracticeCodeEndpoint")
    var gpPracticeCodeEndpoint: String = ""

    @JsonProperty("FrameworkExternalUserName")
    var frameworkExternalUserName: String = ""

    @JsonProperty("FrameworkExternalToken")
    var frameworkExternalToken: String = ""
}

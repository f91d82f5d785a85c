/*
 * Split-view component model that reads a set of string and integer settings from JSON and turns
 * the MigRequestTypes entry into a list of MigRequestType objects. Keys named in the ignore
 * annotation are skipped when reading and writing this model.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.models.base.ComponentData
import com.belbemex.core.models.components.containers.BaseSplitViewModel

@JsonIgnoreProperties(
    "NewDocTypes",
    "CanEdit",
    "CanAdd",
    "CanDelete",
    "EmptyCollectionMessage",
    "NewDocTypes",
    "IsLaunchInCreateMode"
)
class MigComponentModel : BaseSplitViewModel {
    constructor()
    constructor(componentData: ComponentData) : super(componentData)

    /**
     * Defaults to 0, and migVersion to 1, when the JSON omits them; every string setting below
     * defaults to empty rather than null.
     */
    @JsonProperty("RequestTimeout")
    var requestTimeout: Int = 0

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

    @JsonProperty("GPPracticeCodeEndpoint")
    var gpPracticeCodeEndpoint: String = ""

    @JsonProperty("FrameworkExternalUserName")
    var frameworkExternalUserName: String = ""

    @JsonProperty("FrameworkExternalToken")
    var frameworkExternalToken: String = ""

    @JsonProperty("MigRequestTypes")
    var migRequestTypes: ArrayList<MigRequestType> = ArrayList()

    @JsonProperty("DetailsWidth")
    var detailsWidth: String = ""

    /**
     * Expects MigRequestTypes as a string holding JSON text and decodes it through
     * JsonUtils.fromJsonList, replacing the whole list; for example, a string with two Name/Urn
     * objects yields a two-element list.
     */
    @JsonSetter("MigRequestTypes")
    fun setMigRequestTypes(json: String) {
        migRequestTypes = JsonUtils.fromJsonList(json, MigRequestType::class.java)
    }
}

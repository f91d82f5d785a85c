/*
 * Holds the body for an acknowledge-message-hub save. Each field starts null and is serialised by
 * Jackson under its capitalised JsonProperty name, alongside whatever BaseEntity contributes, and
 * the class is open for subclassing.
 */
package com.belbemex.core.communication.api.hubdata

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.BaseEntity
import java.util.Date

open class SaveAcknowledgeMessageHubRequest : BaseEntity() {

    @JsonProperty("Acknowledged")
    var acknowledged: Date? = null

    @JsonProperty("HubContainerId")
    var hubContainerId: String? = null

    @JsonProperty("HubSchemaId")
    var hubSchemaId: String? = null

    @JsonProperty("SecurityProviderId")
    var securityProviderId: String? = null

    @JsonProperty("User")
    var user: String? = null
}

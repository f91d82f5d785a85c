/*
 * Component settings for embedding a Power BI report: API, authority and resource URLs, report and
 * client ids, a base URL, and a username and password, each nullable and left null when its JSON
 * key is missing.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

class PowerBiComponentModel : ComponentData {
    constructor()
    constructor(componentData: ComponentData) : super(componentData)

    @JsonProperty("ApiUrl")
    var apiUrl: String? = null

    @JsonProperty("ReportId")
    var reportId: String? = null

    @JsonProperty("AuthorityUrl")
    var authorityUrl: String? = null

    @JsonProperty("ClientId")
    var clientId: String? = null

    @JsonProperty("ResourceUrl")
    var resourceUrl: String? = null

    @JsonProperty("StratusBaseUrl")
    var stratusBaseUrl: String? = null

    @JsonProperty("Username")
    var username: String? = null

    @JsonProperty("Password")
    var password: String? = null
}

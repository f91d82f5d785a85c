/*
 * Builds the connection block that MigTypeRequest and MigContentRequest carry to the server by
 * copying each setting from a MigComponentModel into a new MigConnectionInformation.
 */
@file:JvmName("GetAvailableRequestTypesKt")

package com.belbemex.core.communication.api.mig

import com.belbemex.core.models.components.MigComponentModel

/**
 * Inside apply, bare names refer to the new object, so this@convert is needed to read the model,
 * whose property names are the same.
 */
fun MigComponentModel.convert() = MigConnectionInformation().apply {
    migVersion = this@convert.migVersion
    migUsername = this@convert.migUsername
    provenanceSystemId = this@convert.provenanceSystemId
    provenanceSystemName = this@convert.provenanceSystemName
    provenanceSystemVersion = this@convert.provenanceSystemVersion
    provenanceSystemOrganisationId = this@convert.provenanceSystemOrganisationId
    provenanceSystemOrganisationName = this@convert.provenanceSystemOrganisationName
    requestEndpointUrl = this@convert.requestEndpointUrl
    certificateThumbprint = this@convert.certificateThumbprint
    // Kotlin has no implicit numeric conversion, so this and every other assignment copies the
    // value unchanged.
    requestTimeout = this@convert.requestTimeout
    gpPracticeCodeEndpoint = this@convert.gpPracticeCodeEndpoint
    frameworkExternalUserName = this@convert.frameworkExternalUserName
    frameworkExternalToken = this@convert.frameworkExternalToken
}

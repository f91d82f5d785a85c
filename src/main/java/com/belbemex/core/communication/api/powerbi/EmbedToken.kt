/*
 * Holds an embed token's value, id and expiration as nullable strings, filled by Jackson from
 * lowercase JSON keys.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

class EmbedToken() {

    @JsonProperty("expiration")
    var expiration: String? = null

    @JsonProperty("token")
    var token: String? = null

    @JsonProperty("tokenId")
    var tokenId: String? = null
}

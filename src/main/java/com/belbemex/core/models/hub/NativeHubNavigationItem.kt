/*
 * Adds home-tile navigation settings to Hub, filled from JSON by Jackson.
 */
package com.belbemex.core.models.hub

import com.fasterxml.jackson.annotation.JsonProperty

class NativeHubNavigationItem : Hub() {

    @JsonProperty("IsNavigateToHomeTile")
    var navigateToHome: Boolean = false
    /**
     * Reading this before Jackson or a caller sets it throws.
     */
    @JsonProperty("NavigateToHomeTileName")
    lateinit var navigateToHomeTileName: String
    @JsonProperty("TileImage")
    lateinit var tileImage: String
}

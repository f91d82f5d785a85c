package com.belbemex.core.ui

/**
 * The full-screen hub detail screen. Whether its hub is among the user's favourites is kept by the
 * app's own subclass, which shows it in the menu.
 */
open class CoreDetailNormalActivity : BelbemexHubActivity() {
    private var hubInList = false

    open fun isHubInList(): Boolean = hubInList

    open fun setHubInList(value: Boolean) {
        hubInList = value
    }
}

/*
 * Declares the two layouts an ordering screen switches between.
 */
package com.belbemex.core.medwayordering.ui

abstract class OrderingModeSwitch {
    abstract fun showDetailMode()

    abstract fun showCatalogueMode()
}

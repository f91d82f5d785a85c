/*
 * Wraps a catalogue item with its group plus mutable display flags; header and last-item checks
 * compare identity with the group's ends, so group must be non-empty.
 */
package com.belbemex.core.medwayordering.ui

import androidx.annotation.Keep
import com.belbemex.core.medwayordering.model.CatalogueItemsDetails

@Keep
class CatalogueItemViewModel(val details: CatalogueItemsDetails, val group: List<CatalogueItemViewModel>) {
    var expended = false
    var infoExpended = false
    var isFavouriteGroup = false
    var searchVisible = true
    val isGroupHeader get() = group.first() == this
    val isGroupLastItem get() = group.last() == this
}

/*
 * Holds a basket's catalogue entry plus a flag marking it soft-deleted.
 */
package com.belbemex.core.medwayordering.viewmodel

import androidx.annotation.Keep

import com.belbemex.core.medwayordering.model.CatalogueItemsDetails

@Keep
class BasketItem(val catalogueItemsDetails: CatalogueItemsDetails) {
    var deleted: Boolean = false
}

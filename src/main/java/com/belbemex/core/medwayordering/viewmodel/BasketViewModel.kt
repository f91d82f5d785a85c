/*
 * Keeps the basket of chosen catalogue entries and the flags that drive its screens. Toggling a
 * catalogue row adds or removes an entry and records the change in lastChangedItem. In edit mode,
 * entries can be soft-deleted and restored until confirmSelection drops the flagged ones. The
 * start*Mode methods and setReadOnlyMode switch canChange, canNext and editMode between catalogue,
 * detail and edit states.
 */
package com.belbemex.core.medwayordering.viewmodel

import android.app.Application

import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel

import com.belbemex.core.medwayordering.model.CatalogueItemsDetails
import com.belbemex.core.medwayordering.ui.CatalogueItemViewModel
import com.belbemex.corex.helpers.LiveProperty
import com.belbemex.corex.helpers.NullableLiveProperty

@Keep
class BasketViewModel(application: Application) : AndroidViewModel(application){
    var basketItems by LiveProperty<MutableList<BasketItem>>(mutableListOf())
    var lastChangedItem by NullableLiveProperty<Pair<CatalogueItemViewModel, Boolean>>()//null unknown, true added, false removed
    var editMode by LiveProperty(false)
    var canChange by LiveProperty(false)
    var canNext by LiveProperty(true)
    var errorMessage by NullableLiveProperty<String>()

    private var isSmallDevice = false
    /**
     * True until startDetailMode; while set, startEditMode does nothing and setReadOnlyMode leaves
     * canChange alone on large devices.
     */
    private var catalogueMode = true

    fun confirmSelection(): List<CatalogueItemsDetails> {
        val savedChanges = basketItems
        // filter builds a separate list first, so removing from savedChanges does not disturb the
        // iteration; lastChangedItem is cleared per removed entry.
        savedChanges.filter { it.deleted }
                .forEach { savedChanges.remove(it); lastChangedItem = null }
        basketItems = savedChanges
        return basketItems.map { it.catalogueItemsDetails }
    }

    fun deleteItem(item: BasketItem, softDelete: Boolean = true) {
        // A soft delete only flags the entry; it stays listed until confirmSelection removes it or
        // setReadOnlyMode restores it.
        item.deleted = true
        if (!softDelete) {
            val savedChanges = basketItems
            savedChanges.remove(item)
            lastChangedItem = null
            basketItems = savedChanges
        }
    }

    fun init(isSmallDevice: Boolean) {
        this.isSmallDevice = isSmallDevice
    }

    fun isItemSelected(item: CatalogueItemsDetails): Boolean {
        return basketItems.map { it.catalogueItemsDetails }.contains(item)
    }

    fun onAddItemClicked() {
        confirmSelection()
        setReadOnlyMode()
    }

    fun onToggleSelection(model: CatalogueItemViewModel) {
        // Example: details not yet in the basket give selected = true and a new entry; otherwise
        // every entry with equal details is removed.
        val selected = !isItemSelected(model.details)

        val savedChanges = basketItems
        if (selected)
            savedChanges.add(BasketItem(model.details))
        else
            savedChanges.removeAll { it.catalogueItemsDetails == model.details }
        basketItems = savedChanges
        lastChangedItem = model to selected
    }

    fun setReadOnlyMode() {
        val savedChanges = basketItems
        // Clearing the flags restores every soft-deleted entry, discarding pending edits.
        savedChanges.forEach { it.deleted = false }
        basketItems = savedChanges
        lastChangedItem = null
        editMode = false
        errorMessage = null

        if (isSmallDevice || !catalogueMode)
            canChange = true
    }

    fun startCatalogueMode() {
        catalogueMode = true
        confirmSelection()
        canChange = false
        canNext = true
        editMode = false
    }

    fun startDetailMode() {
        catalogueMode = false
        canChange = true
        canNext = false
    }

    fun startEditMode() {
        if(catalogueMode) return
        editMode = true
        canChange = false
        canNext = false
    }

    fun undeleteItem(item: BasketItem) {
        item.deleted = false
        // BasketItem does not override equals, so only an entry removed by a hard delete is
        // appended back to the list.
        if (!basketItems.contains(item)) {
            val savedChanges = basketItems
            savedChanges.add(item)
            lastChangedItem = null
            basketItems = savedChanges
        }
    }

}

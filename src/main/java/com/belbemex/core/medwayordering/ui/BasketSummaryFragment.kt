/*
 * Shows a basket summary bar with the item count and the name of the item last added or removed,
 * and hides the bar when the basket is empty. onViewCreated sends the view button to the main
 * fragment's detail screen. It also observes the basket view model's last changed item and
 * refreshes the summary each time, so updateSummary needs the fragment's view to exist.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.belbemex.core.medwayordering.model.CatalogueItemsDetails
import com.belbemex.corex.helpers.observe

class BasketSummaryFragment : MedwayOrderingBaseFragment() {

    @SuppressLint("SetTextI18n")
    fun updateSummary(items: List<CatalogueItemsDetails>?, item: CatalogueItemViewModel?, isAdded: Boolean?) {
        // Null and empty lists both hide the whole view, and the text views keep whatever they
        // showed before.
        if(items.isNullOrEmpty()) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
            // For example, 1 item gives "1 item in order" and 3 give "3 items in order".
            requireView().findViewById<TextView>(R.id.basketItemCount)!!.text = "${items.size} item${if(items.size > 1) "s" else ""} in order"

            // The last-change line is filled only when both the item and the flag are known, and
            // is cleared otherwise.
            if(item != null && isAdded != null) {
                requireView().findViewById<TextView>(R.id.basketLastChangedItem)!!.text = "${item.details.catalogueItemName} ${if(isAdded) "Added" else "Removed"}"
            } else {
                requireView().findViewById<TextView>(R.id.basketLastChangedItem)!!.text = ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getThemedInflater(inflater).inflate(R.layout.fragmentBasketSummary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.basketViewButton)!!.setOnClickListener {
            mainFragment.showDetailFragment()
        }

        basketViewModel::lastChangedItem.observe(viewLifecycleOwner)  {
            // The count comes from the whole basket, not from the change event, so the observed
            // pair only drives the last-change line.
            updateSummary(items = basketViewModel.basketItems.map { it.catalogueItemsDetails }, item = it?.first, isAdded = it?.second)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

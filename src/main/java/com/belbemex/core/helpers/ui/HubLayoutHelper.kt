/*
 * Builds and sizes the hub grid views and wires them to their assemblies and controllers. Views
 * are created and sized first, under a key made from id, width and height. An assembly is
 * registered for each hub, and a controller is then bound to the view found under the same key.
 * The fetch helpers load the hub collections synchronously and return null on any exception.
 */
package com.belbemex.core.helpers.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.belbemex.core.communication.api.hubdata.GetHubCollection
import com.belbemex.core.controllers.containers.HubLayoutController
import com.belbemex.core.helpers.HubAssemblyRegistry
import com.belbemex.core.models.hub.Hub
import com.belbemex.core.models.hub.HubAssembly
import com.belbemex.core.models.hub.HubCollection
import com.belbemex.core.models.hub.HubCollectionSearchCriteria
import com.belbemex.core.views.base.FlowLayout
import com.belbemex.core.views.containers.HubLayoutView
import unnamed.ServiceLocator

object HubLayoutHelper {
    /**
     * Navigation items always get fresh LinearLayout params. Grid items reuse existing FlowLayout
     * params in place and otherwise get new ones.
     */
    private fun applyLayoutSize(target: View, layoutHeight: Int, layoutWidth: Int, isNavigation: Boolean) {
        val widthPx = toPixels(layoutWidth)
        val heightPx = toPixels(layoutHeight)
        if (isNavigation) {
            target.layoutParams = LinearLayout.LayoutParams(widthPx, heightPx)
        } else {
            val existing = target.layoutParams
            if (existing is FlowLayout.LayoutParams) {
                existing.width = widthPx
                existing.height = heightPx
            } else {
                target.layoutParams = FlowLayout.LayoutParams(widthPx, heightPx)
            }
        }
    }

    fun addHubLayouts(
        hubs: List<Hub>?,
        addedHubLayouts: MutableMap<String, HubLayoutView>,
        context: Context,
        isNavigation: Boolean
    ): Long {
        var start = System.currentTimeMillis()
        hubs?.forEach { item ->
            val view = HubLayoutView(context)
            // start is reset on every hub, so the result is the time the last hub began. If hubs
            // is null or empty, the result is the time of the call.
            start = System.currentTimeMillis()
            // A hub with a null layoutHeight throws here.
            applyLayoutSize(view, item.layoutHeight!!, item.layoutWidth, isNavigation)
            val itemKey = buildLayoutKey(item)
            // Two hubs with the same key overwrite each other, and only the later view is kept.
            addedHubLayouts[itemKey] = view
        }
        return start
    }

    fun createAssembly(hub: Hub, hubCollection: HubCollection): HubAssembly {
        return createAssemblyWithId(hub.hubId, hub, hubCollection)
    }

    fun createAssemblyWithId(assemblyId: String, hub: Hub, hubCollection: HubCollection): HubAssembly {
        val hubAssembly = HubAssemblyRegistry.buildAssembly(hubCollection, hub.hubId, hub.hubName)
        hubAssembly.hub = hub
        // The assembly is stored under its hubSchemaId and replaces any earlier assembly with that
        // id.
        HubAssemblyRegistry.getInstance().putAssembly(hubAssembly.hubSchemaId, hubAssembly)
        return hubAssembly
    }

    fun buildLayoutKey(hub: Hub): String {
        // For example, hub "h1" with width 2 and height 3 gives "h1-2-3".
        return "${hub.hubId}-${hub.layoutWidth}-${hub.layoutHeight}"
    }

    /**
     * Grid units are turned into dp as (value × 11 − 1) × 5 and then into pixels. For example, 1
     * gives 50 dp and 2 gives 105 dp.
     */
    fun toPixels(value: Int): Int {
        //calculate height and width
        val itemFraction = value * 11 - 1
        val itemAreaSize = itemFraction * 5
        return DensityScaler.dpToPx(itemAreaSize)
    }

    fun createLayoutController(
        assembly: HubAssembly,
        hubLayoutView: HubLayoutView,
        isNavigation: Boolean
    ): HubLayoutController {
        // The sizes are read before the view is cleared and the controller attached, and are then
        // applied again so the view keeps the assembly's size.
        val prevWidth = assembly.width
        val prevHeight = assembly.height

        hubLayoutView.clearComponents()
        val model = assembly.layout
        model?.isNavigateItem = isNavigation
        val controller = HubLayoutController(assembly)
        controller.model = model
        controller.attachView(hubLayoutView)

        applyLayoutSize(hubLayoutView, prevHeight, prevWidth, isNavigation)

        return controller
    }

    fun bindAddedLayout(
        assembly: HubAssembly,
        addedHubLayouts: Map<String, HubLayoutView>,
        isNavigation: Boolean
    ): HubLayoutController =
        createLayoutController(assembly, addedHubLayouts[buildLayoutKey(assembly.hub)]!!, isNavigation)

    /**
     * The hub request asks for the layout view and, if requested, the detail view. It runs on the
     * calling thread, and any exception is printed and turns into null.
     */
    fun fetchHubCollection(hub: Hub, requireDetailView: Boolean): HubCollection? {
        try {
            val searchItem = GetHubCollection.createHubSearchItem(hub)
            searchItem.apply {
                isRequireLayoutView = true
                this.isRequireDetailView = requireDetailView
            }
            val apiTask = GetHubCollection(searchItem, ServiceLocator.getInstance().getPatientContexts())
            apiTask.apiControl.apply {
                notifyOnUi = false
                showProgress = true
            }
            return apiTask.call()?.result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun fetchHubCollections(hubs: List<Hub>, requireDetailView: Boolean): HubCollection? {
        try {
            val searchCriteria = HubCollectionSearchCriteria()
            searchCriteria.apply {
                patientContexts = ServiceLocator.getInstance().getPatientContexts()
                this.hubs = hubs.map {
                    GetHubCollection.createHubSearchItem(it).apply {
                        isRequireLayoutView = true
                        this.isRequireDetailView = requireDetailView
                    }
                }

            }
            // All hubs go out in one request, and the shared patient contexts are set once on the
            // criteria instead of on each item.
            val apiTask = GetHubCollection(searchCriteria)
            apiTask.apiControl.apply {
                notifyOnUi = false
                showProgress = true
            }
            return apiTask.call()?.result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}

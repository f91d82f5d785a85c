/*
 * Receives the hub collection fetched for one list row and turns it into a HubAssembly for the
 * split controller. The name comes from the first item, or an empty string when there are none,
 * and expectedArg is the data id passed by loadDocumentAt. A null result is only logged, so no
 * detail appears.
 */
package unnamed

import com.belbemex.core.communication.ApiTask
import com.belbemex.core.helpers.HubAssemblyRegistry
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.models.hub.HubCollectionResults

internal class HubCollectionCallback(private val expectedArg: String, private val controller: BaseSplitController<*, *>, private val doOnComplete: HubDetailControllerSelector) : ApiTask.ResultCallback<HubCollectionResults>() {

    override fun onSuccess(results: HubCollectionResults?) {
        results?.apply {
            val items = result.items
            val name = if (items != null && items.size > 0) items[0].name else ""
            val assembly = HubAssemblyRegistry.buildAssembly(result, expectedArg, name)
            controller.showHubAssembly(assembly, doOnComplete)
        } ?: run {
            LogUtil.error(this@HubCollectionCallback, "no result returned")
        }
    }
}

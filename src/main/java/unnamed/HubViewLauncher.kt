package unnamed

import android.app.AlertDialog
import com.belbemex.core.ResourceIds
import com.belbemex.core.communication.api.hubdata.GetHubCollection
import com.belbemex.core.helpers.HubAssemblyRegistry
import com.belbemex.core.models.hub.Hub
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.ui.CorePortalBaseActivity
import com.belbemex.corex.helpers.logException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class HubViewLauncher {
    fun openHubView(owner: CorePortalBaseActivity, hubSchemaId: String, anchor: Boolean, options: HubViewOptions?) {
        // Null options mean a full, non-dialog load with no title.
        val inMemoryMode = options?.inMemoryMode ?: false
        val asDialog = options?.asDialog ?: false
        val title = options?.title

        owner.launch {
            try {
                owner.showLoading()
                // The fetch runs on the IO dispatcher, and the rest of the block resumes in the
                // owner's scope.
                val collectionResult = withContext(Dispatchers.IO) {
                    GetHubCollection(hubSchemaId, ServiceLocator.getInstance().getPatientContexts()).call()
                }
                owner.hideLoading()
                // A result of any other type throws ClassCastException here, which the catch below
                // turns into the retry dialog.
                val assembly = HubAssemblyRegistry.fromCollection((collectionResult as HubCollectionResults).result, hubSchemaId)
                // The hub itself, as the home tiles give theirs, so the page can be made a favourite.
                assembly.hub = Hub().apply { hubId = hubSchemaId; hubName = assembly.hubName }
                // The assembly is registered under the schema id before showView runs.
                HubAssemblyRegistry.getInstance().putAssembly(hubSchemaId, assembly)
                // In-memory mode never opens as a Fragment, even for modal layouts.
                val asFragment: Boolean = !inMemoryMode && assembly.getLayout().isModalView
                showView(owner, title, hubSchemaId, anchor, asFragment, asDialog)
            } catch (ex: Exception) {
                this.logException(ex)
                owner.hideLoading()
                AlertDialog.Builder(owner)
                        .setTitle(ResourceIds.errorTitle)
                        .setMessage("Unable to open the view")
                        .setPositiveButton("Retry") { dialog, which -> openHubView(owner, hubSchemaId, anchor, options) }
                        .setNegativeButton("Cancel", null)
                        .show()
            }
        }
    }

    /**
     * Show the view
     * @param owner The owning activity
     * @param title The optional title for the view
     * @param hubSchemaId The Hub Schema ID for the view
     * @param rootView Whether to show the view as a root view
     * @param asFragment Whether to open the view as a Fragment
     * @param asDialog Whether to open the view as a Dialog
     */
    open fun showView(
            owner: CorePortalBaseActivity,
            title: String?,
            hubSchemaId: String,
            rootView: Boolean,
            asFragment: Boolean,
            asDialog: Boolean) {
        // The base implementation always throws, so every call relies on a subclass override.
        throw NullPointerException()
    }
}

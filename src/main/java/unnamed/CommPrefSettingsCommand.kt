/*
 * API task that posts its context argument to the CommunicationPreferences path
 * GetCommunicationPreferencesSettings and returns the reply read as
 * CommPrefComponentSettingsModel, passing apiControl through to the broker.
 */
package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.components.CommPrefComponentSettingsModel

/**
 * The task's parameter is fixed to null here.
 */
open class CommPrefSettingsCommand : ParameterApiTask<Any?, CommPrefComponentSettingsModel?>(null) {
    override fun call(
        broker: CommsBroker,
        context: Any?,
        apiControl: ApiControl<CommPrefComponentSettingsModel?>
    ): CommPrefComponentSettingsModel? {
        return broker
            .postByPathAsync(
                "CommunicationPreferences",
                "GetCommunicationPreferencesSettings",
                context,
                CommPrefComponentSettingsModel::class.java,
                apiControl
            )
    }
}

/*
 * Applies a network-state check to work specs that require a metered network.
 */
package unnamed

import android.os.Build
import androidx.work.Logger
import androidx.work.NetworkType

class NetworkMeteredController(tracker: androidx.work.impl.constraints.trackers.g<NetworkState>) : ConstraintController<NetworkState>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType() == NetworkType.METERED
    }

    override fun isConstraintMet(value: NetworkState): Boolean {
        // Below API 26 only connectivity is read, so the result is true exactly when disconnected.
        // From 26 on, it is also true when connected to an unmetered network.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().a(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.")
            !value.isConnected
        } else {
            !value.isConnected || !value.isMetered
        }
    }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}

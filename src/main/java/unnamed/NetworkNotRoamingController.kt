/*
 * Applies a network-state check to work specs that require a network that is not roaming.
 */
package unnamed

import android.os.Build
import androidx.work.Logger
import androidx.work.NetworkType

class NetworkNotRoamingController(tracker: androidx.work.impl.constraints.trackers.g<NetworkState>) : ConstraintController<NetworkState>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType() == NetworkType.NOT_ROAMING
    }

    override fun isConstraintMet(value: NetworkState): Boolean {
        // Below API 24 roaming is not read, so the result is true exactly when disconnected. From
        // 24 on, it is also true when connected while roaming.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().a(TAG,
                    "Not-roaming network constraint is not supported before API 24, only checking for connected state.")
            !value.isConnected
        } else {
            !value.isConnected || !value.isNotRoaming
        }
    }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}

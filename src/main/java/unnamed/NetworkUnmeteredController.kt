/*
 * Work constraint for unmetered networks. It applies to work that needs UNMETERED, or
 * TEMPORARILY_UNMETERED on Android R and later, and blocks that work while the network is
 * disconnected or metered.
 */
package unnamed

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.constraints.trackers.ConstraintTracker

class NetworkUnmeteredController(tracker: ConstraintTracker<NetworkState>) : ConstraintController<NetworkState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        val type = workSpec.constraints.requiredNetworkType
        return type == NetworkType.UNMETERED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && type == NetworkType.TEMPORARILY_UNMETERED
    }

    override fun isConstrained(value: NetworkState): Boolean {
        return !value.isConnected || value.isMetered
    }
}

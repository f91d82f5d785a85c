/*
 * Reports connectivity both as an observable LiveData stream and as an immediate check.
 */
package unnamed

import androidx.lifecycle.LiveData

interface NetworkMonitor {
    fun observeOnline(): LiveData<Boolean>

    fun isOnline(): Boolean
}

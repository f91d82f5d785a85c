/*
 * Provides the WorkManager log tag for constraint tracking, built with Logger's prefix.
 */
package unnamed

import androidx.work.Logger

object WorkConstraintsTrackerTag {
    @JvmStatic
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
}

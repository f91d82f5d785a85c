package unnamed

import android.content.Intent

/**
 * Completed carries no data; ErrorResult carries the error code and an optional recovery Intent.
 */
public sealed class PlayServicesResult {
    class ErrorResult(val userResolvable: Boolean, val errorCode: Int, val recoveryIntent: Intent?) : PlayServicesResult()

    object Completed: PlayServicesResult()
}

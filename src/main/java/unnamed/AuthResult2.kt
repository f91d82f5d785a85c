package unnamed

import android.content.Intent

/**
 * Completed carries no data; ErrorResult carries the error code and an optional recovery Intent.
 */
public sealed class AuthResult2 {
    class ErrorResult(val userResolvable: Boolean, val errorCode: Int, val recoveryIntent: Intent?) : AuthResult2()

    object Completed: AuthResult2()
}

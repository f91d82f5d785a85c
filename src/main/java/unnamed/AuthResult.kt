/*
 * Represents an authentication outcome: success, or failure carrying an optional count of
 * remaining trials.
 */
package unnamed

sealed class AuthResult {

    object Authenticated : AuthResult()

    class Failed(
            val remainingTrials: Int? = null
    ) : AuthResult()
}

/*
 * Checks a typed password offline. The background step hashes it with CryptoManager.hashPassword.
 * The post-execute step compares that hash with the password stored on the user's hashed-name
 * account. On a match it records the login time in lastLoginDate as ISO text, decrypts the stored
 * auth header with the user's key and passes it to the callback; otherwise it reports failure.
 */
package com.belbemex.core.security

import android.accounts.AccountManager
import android.annotation.SuppressLint
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.ui.CoreBaseActivity
import java.util.Date

@SuppressLint("StaticFieldLeak")
internal class AttemptOfflineLoginTask(private val activity: CoreBaseActivity,
                                       private val password: CharSequence,
                                       private val userId: UserId,
                                       private val callback: AuthCallback)
    : BaseAsyncTask<Unit, Unit, String>(activity) {

    override fun doInBackgroundImpl(params: Array<out Unit>): String {
        activity.showLoadingDialog()
        return CryptoManager.hashPassword(password)
    }

    override fun onPostExecute(passwordHash: String) {
        super.onPostExecute(passwordHash)

        // Closes the loading dialog that doInBackgroundImpl opened, before any outcome is
        // reported.
        activity.dismissProgressDialog()

        val accountManager = AccountManager.get(CoreApplication.getAppContext())
        val account = AuthSession.getAccount(userId)

        val systemPassword = accountManager.readPassword(account)
        // Both sides are Base64 text from hashPassword, so equal strings mean equal scrypt output.
        // A stored password that is missing or unreadable comes back as null and never matches.
        if (systemPassword == passwordHash) {
            //passwords matched, we can continue
            accountManager.setUserData(account, "lastLoginDate", DateUtils.formatIso(Date()))

            // The header is stored encrypted under the user's key. decrypt throws
            // IllegalStateException unless a key chain is already registered for userId.
            val encryptedAuthHeader = accountManager.getUserData(account, "authHeader")
            //set authentication for request
            val authHeader = CryptoManager.decrypt(userId, encryptedAuthHeader)
            callback.onSuccess(authHeader)
        } else if (systemPassword == null) {
            callback.onFailure()
        } else {
            callback.onFailure()
        }
    }
}

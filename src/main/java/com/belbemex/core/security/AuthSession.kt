/*
 * Holds the process-wide login state and maps users to Android accounts of the application's own
 * account type. A user's account is named by a scrypt hash of the user ID, while the system user
 * has a fixed account whose password holds the generated device key. initSession derives the user
 * ID from the token, base URI and installation ID, and it registers a password-derived key in
 * CryptoManager before that user becomes current. clearSession resets the fields but leaves
 * registered keys in place.
 */
package com.belbemex.core.security

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.os.Handler
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.models.authentication.AuthenticationProvider
import com.belbemex.corex.helpers.parseDate
import java.util.Date

/**
 * Manages authentication session
 */
object AuthSession {
    @JvmField
    val instance = this

    var baseUri: String? = null

    var token: String? = null
    var currentUserId: UserId? = null
        private set

    var authenticationProvider: AuthenticationProvider? = null
        private set

    /**
     * Lazy, so the application instance is read only when an account type is first needed.
     */
    private val ACCOUNT_TYPE: String by lazy {
        CoreApplication.getInstance().appName
    }

    object SystemUserId : UserId("system") {


        val account: Account = Account("System", ACCOUNT_TYPE)
    }

    /**
     * The first access registers the account-backed key chain, so crypto calls for the system user
     * must go through this property and not through SystemUserId directly.
     */
    val systemUser: UserId by lazy {
        val systemUserId = SystemUserId
        CryptoManager.registerSystemUser(systemUserId)
        systemUserId
    }

    private fun onAccountRemoved(future: AccountManagerFuture<Boolean>) {
    }

    fun removeExpiredAccounts(days: Int) {
        val accountManager = AccountManager.get(CoreApplication.getAppContext())

        // remove accounts whose last login is older than the given number of days
        for (account in accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            try {
                val lastLoginDate = accountManager.getUserData(account, "lastLoginDate").parseDate()
                // For example, days = 30 gives a cutoff 30 × 86,400,000 = 2,592,000,000 ms before
                // now. The 24L makes the product a Long, so it cannot overflow Int. Accounts whose
                // date is absent or fails to parse are kept.
                if (lastLoginDate != null && lastLoginDate.time < (Date().time - days * 24L * 60 * 60 * 1000)) {
                    accountManager.removeAccount(account, { onAccountRemoved(it) }, Handler())
                }
            } catch (ignored: Exception) {
            }
        }
    }

    fun getAccount(userId: UserId): Account {
        // The name depends only on the ID and the stored scrypt salt, so the same user finds the
        // same account on later logins.
        val accountName = CryptoManager.hashLoginName(userId.toString())
        return Account(accountName, ACCOUNT_TYPE)
    }

    fun hasAccount(): Boolean {
        val accountManager = AccountManager.get(CoreApplication.getAppContext())
        // Tells whether the system key has been stored yet. Reading systemUser also registers its
        // key chain.
        val account = (systemUser as SystemUserId).account
        return accountManager.readPassword(account) != null
    }

    fun warmUpCrypto() {
        try {
            // Encrypting once loads the native library and the system key up front. Any error is
            // printed, not thrown.
            CryptoManager.encrypt(systemUser, "ignored")
        } catch (ex: UnsatisfiedLinkError) {
            ex.printStackTrace()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

    }

    /**
     * Initialises key and current user
     */
    fun initSession(userToken: String, baseUri: String, installationId: String, rawPassword: String) {

        val userIdStr = CryptoManager.sha256Hash(userToken + baseUri + installationId)
        val userId = UserId(userIdStr)

        setSession(userId, rawPassword)
    }

    fun setSession(userId: UserId, rawPassword: CharSequence) {
        CryptoManager.registerKey(userId, rawPassword)

        currentUserId = userId
    }

    /**
     * Clears user authentication session.
     */
    fun clearSession() {
        currentUserId = null
        token = null
        baseUri = null
        authenticationProvider = null
    }
}

/*
 * Reads an account password and turns any exception from getPassword into null, the same result as
 * having no password.
 */
package com.belbemex.core.security

import android.accounts.Account
import android.accounts.AccountManager

internal fun AccountManager.readPassword(account: Account): String? {
    return try {
        getPassword(account)
    } catch (ex: Exception) {
        null
    }
}

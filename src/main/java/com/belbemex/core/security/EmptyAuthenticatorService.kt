/*
 * Bound service that returns an EmptyAuthenticator's binder to the account framework, creating a
 * new authenticator on each onBind call.
 */
package com.belbemex.core.security

import android.app.Service
import android.content.Intent
import android.os.IBinder

class EmptyAuthenticatorService : Service() {
    override fun onBind(intent: Intent?): IBinder {
        val authenticator = EmptyAuthenticator(this)
        return authenticator.iBinder
    }
}

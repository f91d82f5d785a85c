/*
 * Receives the result of an offline login: either the decrypted auth header or a failure.
 */
package com.belbemex.core.security

interface AuthCallback {
    fun onSuccess(authHeader: String)
    fun onFailure()
}

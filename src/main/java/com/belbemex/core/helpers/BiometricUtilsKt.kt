/*
 * Answers whether the device can authenticate right now with strong biometrics; every other
 * canAuthenticate result, such as no enrolled biometrics or no hardware, gives false.
 */
@file:JvmName("BiometricUtilsKt")

package com.belbemex.core.helpers

import android.content.Context
import androidx.biometric.BiometricManager

fun Context.isBiometricAvailable(): Boolean {
    val biometricManager = BiometricManager.from(this)
    val authenticatorsAllowed = BiometricManager.Authenticators.BIOMETRIC_STRONG
    val canAuthenticate = biometricManager.canAuthenticate(authenticatorsAllowed)

    return (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS)
}

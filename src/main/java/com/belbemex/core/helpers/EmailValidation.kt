package com.belbemex.core.helpers

import android.util.Patterns

/**
 * True when the text is an email address in the form Android's own pattern accepts.
 */
fun isValidEmail(email: CharSequence?): Boolean {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/*
 * Extensions that pass the receiver as the log source, along with a message, JSON or throwable, to
 * LogUtil.
 */
package com.belbemex.corex.helpers

import com.belbemex.core.helpers.LogUtil

fun Any?.logEvent(json: Any?) {
    LogUtil.logJson(this, json)
}

fun Any?.logMessage(message: String) {
    LogUtil.debug(this, message)
}

fun Any?.logError(message: String?, exception: Throwable? = null) {
    LogUtil.errorWithThrowable(this, message, exception)
}

fun Any?.logException(e: Throwable) {
    LogUtil.logException(this, e)
}

/*
 * Receiver-style shortcuts that pass strings or objects straight to JsonUtils for conversion.
 */
package com.belbemex.corex.helpers

import com.belbemex.core.helpers.JsonUtils

fun <T> String?.fromJson(clazz: Class<T>): T {
    return JsonUtils.fromJson(this, clazz)
}

fun Any?.toJson(formatted: Boolean = false): String? {
    return JsonUtils.toJsonFormatted(this, formatted)
}

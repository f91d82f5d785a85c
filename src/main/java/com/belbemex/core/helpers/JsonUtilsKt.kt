package com.belbemex.core.helpers

import com.google.gson.Gson

/**
 * A new Gson is created on every call, in both directions.
 */
fun <T> String?.fromJson(clazz: Class<T>): T {
    return Gson().fromJson(this, clazz)
}

fun Any?.toJson(): String {
    return Gson().toJson(this)
}

package com.belbemex.core.helpers

import unnamed.ConfigRegistry

/**
 * A new ConfigRegistry is created on every call, in both directions.
 */
fun <T> String?.fromJson(clazz: Class<T>): T {
    return ConfigRegistry().deserialize(this, clazz)
}

fun Any?.toJson(): String {
    return ConfigRegistry().serialize(this)
}

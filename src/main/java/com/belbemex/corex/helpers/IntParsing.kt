package com.belbemex.corex.helpers

import com.belbemex.core.helpers.ValueParser

fun parseIntOrDefault(value: String?, fallbackResourceId: Int): Int {
    // Falls back to fallbackResourceId whenever the parser returns null.
    return ValueParser.parseColorOrNull(value) ?: fallbackResourceId
}

fun String?.parseIntOrNull(): Int? {
    return ValueParser.parseColorOrNull(this)
}

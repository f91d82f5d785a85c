package com.belbemex.corex.helpers

import com.belbemex.core.helpers.ValueParser

fun parseIntOrDefault(value: String?, default: Int): Int {
    // Falls back to default whenever the parser returns null.
    return ValueParser.parseColorOrNull(value) ?: default
}

fun parseIntOrNull(value: String?): Int? {
    return ValueParser.parseColorOrNull(value)
}

package com.belbemex.corex.helpers

import com.belbemex.core.helpers.ValueParser

fun parseColorOrDefault(value: String?, fallbackColor: Int): Int {
    // Falls back to fallbackColor whenever the parser returns null.
    return ValueParser.parseColorOrNull(value) ?: fallbackColor
}

fun String?.parseColorOrNull(): Int? {
    return ValueParser.parseColorOrNull(this)
}

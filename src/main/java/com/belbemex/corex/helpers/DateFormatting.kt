package com.belbemex.corex.helpers

import com.belbemex.core.helpers.DateUtils
import java.text.DateFormat
import java.util.Date

fun Date.formatDefault(): String {
    return DateUtils.formatIso(this)
}

fun Date.formatWith(dateFormat: DateFormat): String {
    return dateFormat.format(this)
}

/**
 * Accepts a null receiver; log is forwarded to DateUtils.parseDateLogged.
 */
fun String?.parseDate(log: Boolean = false): Date? {
    return DateUtils.parseDateLogged(this, log)
}

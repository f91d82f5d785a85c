package com.belbemex.core.medwayordering.ui

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Display formats of the ordering screens: the due date as typed and shown in the order details,
 * and as listed on pending orders. The fixed UK locale keeps them independent of the device.
 */
object DateFormats {
    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.UK)

    val DUE_DATE_FORMAT = SimpleDateFormat("dd MMM yyyy", Locale.UK)
}

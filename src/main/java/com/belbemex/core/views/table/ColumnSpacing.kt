/*
 * Selects how the table layout sizes its columns: measured from cell content within limits, or
 * split evenly.
 */
package com.belbemex.core.views.table

import unnamed.toPixelsInt

sealed class ColumnSpacing {
    class MeasuredColumns(val hasPrimaryColumn: Boolean, val maxContentWidth: Int = 220.toPixelsInt(), val maxMeasuredContentRows: Int = 4) : ColumnSpacing()

    object EqualColumns : ColumnSpacing()
}

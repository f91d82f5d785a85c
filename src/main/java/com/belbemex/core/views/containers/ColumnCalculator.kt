/*
 * Counts the whole 55-unit tiles that fit in a length after toDpInt, adding 5 before dividing, so
 * 215 gives 4.
 */
package com.belbemex.core.views.containers

import unnamed.toDpInt

fun Int.columnCount() = toColumns()

const val TILE_SIZE_WITH_SPACING = 55
const val NON_ADJUSTED_SIZE = 5

private fun Int.toColumns() = (toDpInt() + NON_ADJUSTED_SIZE) / TILE_SIZE_WITH_SPACING

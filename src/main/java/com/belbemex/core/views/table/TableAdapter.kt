/*
 * Presents header and content rows as one flat, row-major item list for the table layout. Every
 * row has columnCount cells, header rows come first, and content rows are renumbered from 0.
 * Subclasses supply counts, per-cell data and holders. View type 1 selects header holders and 0
 * content holders, and binding casts the holder by the same row test. E.g. with 4 columns and 1
 * header row, position 9 is column 1 of table row 2, bound as content row 1.
 */
package com.belbemex.core.views.table

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class TableAdapter<HeaderData, ContentData>(private val columnCount: Int) : RecyclerView.Adapter<DataViewHolder<*>>() {

    abstract fun getContentRowCount(): Int

    abstract fun getHeaderRowCount(): Int

    /**
     * Gets header cell data
     */
    abstract fun getHeaderData(column: Int, row: Int): HeaderData

    /**
     * Gets content cell data
     */
    abstract fun getContentData(column: Int, row: Int): ContentData

    abstract fun createHeaderHolder(parent: ViewGroup): DataViewHolder<HeaderData>

    abstract fun createContentHolder(parent: ViewGroup): DataViewHolder<ContentData>

    private fun toColumnRow(position: Int): Pair<Int, Int> {
        return Pair(position % columnCount, position / columnCount)
    }

    override fun getItemCount(): Int {
        // Every row counts as full, so each row always has columnCount items.
        return (getHeaderRowCount() + getContentRowCount()) * columnCount
    }

    /**
     * final so view types stay in step with the row test in onBindViewHolder, whose unchecked
     * casts depend on it.
     */
    final override fun getItemViewType(position: Int): Int {
        val cellPair = toColumnRow(position)
        val row = cellPair.second

        return if (row < getHeaderRowCount()) 1 else 0
    }

    open fun bindContentCell(holder: DataViewHolder<ContentData>, column: Int, row: Int) {
        holder.bind(getContentData(column, row), column, row)
    }

    open fun bindHeaderCell(holder: DataViewHolder<HeaderData>, column: Int, row: Int) {
        holder.bind(getHeaderData(column, row), column, row)
    }

    override fun onBindViewHolder(holder: DataViewHolder<*>, position: Int) {
        val cellPair = toColumnRow(position)
        val column = cellPair.first
        val row = cellPair.second

        if (row < getHeaderRowCount()) {
            bindHeaderCell(holder as DataViewHolder<HeaderData>, column, row)
        } else {
            bindContentCell(holder as DataViewHolder<ContentData>, column, row - getHeaderRowCount())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<*> {
        return when (viewType) {
            1 -> { createHeaderHolder(parent) }
            else -> createContentHolder(parent)
        }
    }

}

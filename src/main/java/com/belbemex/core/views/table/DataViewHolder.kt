/*
 * Table cell view holder: bind stores the item, then hands it to the subclass's onBind.
 */
package com.belbemex.core.views.table

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class DataViewHolder<Data>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var data: Data? = null

    abstract fun onBind(data: Data, rowIndex: Int, columnIndex: Int)

    fun bind(data: Data, rowIndex: Int, columnIndex: Int) {
        this.data = data
        onBind(data, rowIndex, columnIndex)
    }

    /**
     * Returns null until bind has been called once.
     */
    fun getData(): Data? {
        return data
    }
}

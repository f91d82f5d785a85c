/*
 * Builds small views for the filter dialog's rows: a styled EditText for values and a string
 * ArrayAdapter whose drop-down entries are padded TextViews drawn in the filter text color.
 */
package com.belbemex.core.ui.filter.v2.apidatasource


import com.belbemex.core.R
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView

import com.belbemex.core.helpers.ui.DensityScaler

object FilterViewFactory {
    /**
     * Uses R.layout.spinnerItem for the closed spinner; only the drop-down entries are built in
     * code.
     */
    fun createSpinnerAdapter(context: Context): ArrayAdapter<String> = DropDownAdapter(context, R.layout.spinnerItem)

    fun createFilterEditText(context: Context): EditText {
        return EditText(context).apply {
            setTextColor(context.resources.getColor(R.color.filterText))
            minHeight = 0
            // The 50 dp minimum width is converted to pixels, so it scales with screen density.
            minWidth = DensityScaler.dpToPx(50)
            textSize = 14f
            gravity = Gravity.CENTER
        }
    }

    class DropDownAdapter(private val context: Context, resource: Int) : ArrayAdapter<String>(context, resource) {
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Reuses convertView only when it is a TextView; otherwise builds one with 12 dp
            // padding, then sets its text from the item at the given position.
            val previous: TextView? = if (convertView is TextView) convertView else null
            val view = previous ?: TextView(context).apply {
                val padding = DensityScaler.dpToPx(12)
                setPadding(padding, padding, padding, padding)
                textSize = 18f
                setTextColor(context.resources.getColor(R.color.filterText))
            }
            view.text = getItem(position)
            return view
        }
    }
}

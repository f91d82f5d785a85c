package com.belbemex.core.medwayordering.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner adapter for the order priorities. Position 0 holds the placeholder text, which can't be
 * picked from the drop-down and is shown greyed.
 */
class PriorityAdapter(items: List<String>, context: Context) :
        ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun isEnabled(position: Int): Boolean = position != 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        (view as? TextView)?.setTextColor(if (position == 0) Color.GRAY else Color.BLACK)
        return view
    }
}

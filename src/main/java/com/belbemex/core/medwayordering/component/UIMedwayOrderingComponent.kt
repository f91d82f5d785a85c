/*
 * A frame layout that holds the ordering fragment, given an id from the shared generator at
 * creation so fragment transactions can target it.
 */
package com.belbemex.core.medwayordering.component

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.belbemex.core.helpers.ui.DecrementingIdGenerator

class UIMedwayOrderingComponent(context: Context) : FrameLayout(context) {

    init {
        this.id = DecrementingIdGenerator.getInstance().nextId()
    }

    @JvmField
    var viewsById: MutableMap<Int, View> = mutableMapOf<Int, View>()

}

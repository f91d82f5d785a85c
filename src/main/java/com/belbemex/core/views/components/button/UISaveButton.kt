/*
 * Holds a save button, a UIButton subclass with an Int-keyed view map.
 */
package com.belbemex.core.views.components.button

import android.content.Context
import android.view.View

class UISaveButton(context: Context) : UIButton(context) {

    @JvmField
    val saveButtonViews = mutableMapOf<Int, View>()

}

/*
 * A View subclass with no added behavior; @JvmOverloads provides the constructors that XML
 * inflation calls.
 */
package com.belbemex.core.views.base

import android.content.Context
import android.util.AttributeSet
import android.view.View

class FilterDivider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr)

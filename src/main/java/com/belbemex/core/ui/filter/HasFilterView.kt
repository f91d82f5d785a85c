/*
 * Gives implementers one read-only property exposing a filter View.
 */
package com.belbemex.core.ui.filter

import android.view.View

interface HasFilterView {
    val view: View
}

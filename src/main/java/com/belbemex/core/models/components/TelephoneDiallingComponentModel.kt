/*
 * Multi-line text box that always reports URL detection as switched off.
 */
package com.belbemex.core.models.components

import com.belbemex.core.models.base.ComponentData

class TelephoneDiallingComponentModel : MultiLineTextBoxModel {
    constructor() : super()
    constructor(componentData: ComponentData) : super(componentData)

    override fun isDetectURLs(): Boolean {
        return false
    }
}

/*
 * Adds nothing to ButtonModel; both constructors pass straight through to its constructors.
 */
package com.belbemex.core.models.components.button

import com.belbemex.core.models.base.ComponentData

class SaveButtonModel : ButtonModel {
    constructor() : super()
    constructor(componentData: ComponentData) : super(componentData)
}

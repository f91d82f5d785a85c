/*
 * Component model with no fields of its own beyond ComponentData's constructors.
 */
package com.belbemex.core.models.components

import com.belbemex.core.models.base.ComponentData

class RegistrationPairingModel : ComponentData {
    constructor()
    constructor(componentData: ComponentData) : super(componentData)
}

/*
 * Label model that adds nothing, only forwarding both constructors to LabelModel.
 */
package com.belbemex.core.models.components

import com.belbemex.core.models.base.ComponentData

class DynamicLabelModel : LabelModel {

  constructor() : super()
  constructor(componentData: ComponentData) : super(componentData)
}

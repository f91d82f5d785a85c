/*
 * Hyperlink component model that also carries a hub schema id read from JSON.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

class HubLinkComponentModel : HyperlinkComponentModel {

  constructor() : super()
  constructor(componentData: ComponentData) : super(componentData)

  /**
   * Null when the HubSchemaId key is absent.
   */
  @JsonProperty("HubSchemaId")
  var hubSchemaId: String? = null
}

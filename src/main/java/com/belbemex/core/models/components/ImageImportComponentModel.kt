package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

/**
 * Model class for image upload component.
 */
class ImageImportComponentModel : EditableComponentModel {
  /**
   * Returns null rather than a set: this component declares no value property names.
   */
  override fun getValuePropertyNames(): MutableSet<String>? {
    return null
  }

  @JsonProperty("IsEditable")
  var isEditable:Boolean=true

  constructor()
  constructor(componentData: ComponentData) : super(componentData)

  /**
   * Desired file types for image upload. Setting it updates [supportedFileTypes].
   */
  @Deprecated("FIXME will be renamed to SupportedFileTypes on 17-01")
  @JsonProperty("DefaultFileTypes")
  var defaultFileTypes: String = "JPEG,PNG,GIF,BMP"
    set(value) {
      // The value is copied into supportedFileTypes and is not stored in this field, so reading
      // defaultFileTypes still returns the initial list.
      supportedFileTypes = value
    }

  /**
   * Supported image file types.
   */
  @JsonProperty("SupportedFileTypes")
  var supportedFileTypes: String = "JPEG,PNG,GIF,BMP"

  /**
   * Maximum file size.
   */
  @JsonProperty("MaxFileSizeInMb")
  var maxFileSizeInMb: Int = 10
}

/*
 * Single-line text box that adds a search plugin name and optional free-text entry.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.api.powerbi.SearchResults
import com.belbemex.core.models.base.ComponentData

/**
 * Model representation for SearchablePicklist component.
 */
@JsonIgnoreProperties("SearchPluginUrl")
class SearchablePicklistModel : SingleLineTextBoxModel {

  constructor() : super()

  constructor(componentData: ComponentData) : super(componentData)

  @JsonProperty("SearchPlugin")
  var searchPlugin: String? = null

  /**
   * Private and nullable; it is read through isAllowFreeTextEntry, which maps null to false.
   */
  @JsonProperty("AllowFreeTextEntry")
  private var allowFreeTextEntry: Boolean? = null

  /**
   * Wraps the typed text in a result with an empty map, so "abc" becomes a result that carries
   * only "abc".
   */
  fun getFreeTextDefaultResult(searchResult: String): SearchResults.Result {
    return SearchResults.Result(searchResult, HashMap())
  }

  fun isAllowFreeTextEntry(): Boolean {
    return allowFreeTextEntry ?: false
  }
}

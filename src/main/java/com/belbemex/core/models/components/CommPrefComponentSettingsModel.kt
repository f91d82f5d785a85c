/*
 * Holds one nullable on/off flag read from the IsSettingEnabled JSON key.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonProperty

data class CommPrefComponentSettingsModel(@JsonProperty("IsSettingEnabled") var isSettingEnabled: Boolean?)

/*
 * Pairs an identifier string with the kind of login provider it belongs to.
 */
package com.belbemex.patientportal.models

import androidx.annotation.Keep

@Keep
data class CompositeId(val value: String, val loginProviderType: ProviderType) {
    @Keep
    enum class ProviderType {
        SOCIAL,
        NHS,
    }
}

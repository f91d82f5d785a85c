/*
 * Jackson-mapped request body for portal pairing: a pairing code, a date of birth and a postcode.
 * Every field is nullable, so a partial claim still serialises.
 */
package com.belbemex.core.communication.api.portal

import com.fasterxml.jackson.annotation.JsonProperty

data class PairingClaims(
    @JsonProperty("PairingCode")
    val pairingCode: String?,
    @JsonProperty("DateOfBirth")
    val dateOfBirth: DateOfBirth?,
    @JsonProperty("Postcode")
    val postcode: String?
) {
    /**
     * Carries day, month and year as separate numbers next to a preformatted date string.
     */
    data class DateOfBirth(
        @JsonProperty("Day")
        val day: Int?,
        @JsonProperty("Month")
        val month: Int?,
        @JsonProperty("Year")
        val year: Int?,
        @JsonProperty("FormattedDate")
        val formattedDate: String?
    )
}

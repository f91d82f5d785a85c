/*
 * Jackson sets both fields directly after no-arg construction, and reading either one before it is
 * set throws.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

class OrderPriority {
    @field:JsonProperty("orderPriorityDesc")
    lateinit var orderPriorityDesc: String

    @field:JsonProperty("orderPriorityId")
    lateinit var orderPriorityId: String
}

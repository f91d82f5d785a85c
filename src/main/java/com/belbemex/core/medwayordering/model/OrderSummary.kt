/*
 * Jackson-mapped holder of a list of orders and a pending count, both nullable.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

data class OrderSummary (
    @JsonProperty("orders") val orders: List<Order>?,
    @JsonProperty("pendingCount") val pendingCount: Int?,
)

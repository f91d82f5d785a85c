/*
 * Maps one order's JSON into a tree of immutable data classes, and Jackson fills each one through
 * its constructor. Each nested JSON object becomes its own nested class. Every property is
 * nullable, so a key missing from the input leaves that property null, and callers must null-check
 * at each level.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * dueDate and orderedDate stay raw strings, and no date parsing happens here.
 */
data class Order(
    @JsonProperty("dueDate")
    val dueDate: String?,

    @JsonProperty("notes")
    val notes: String?,

    @JsonProperty("orderEpisode")
    val orderEpisode: OrderEpisode?,

    @JsonProperty("orderNumber")
    val orderNumber: String?,

    @JsonProperty("orderOverDue")
    val orderOverDue: Boolean?,

    @JsonProperty("orderPriority")
    val orderPriority: OrderPriority?,

    @JsonProperty("orderStatus")
    val orderStatus: OrderStatus?,

    @JsonProperty("orderedByHcp")
    val orderedByHcp: OrderedByHcp?,

    @JsonProperty("orderedDate")
    val orderedDate: String?,

    @JsonProperty("orderedItem")
    val orderedItem: OrderedItem?
) {
    data class OrderStatus(
        @JsonProperty("statusDate")
        val statusDate: String?,

        @JsonProperty("statusId")
        val statusId: String?,

        @JsonProperty("statusValue")
        val statusValue: String?
    )

    data class OrderEpisode(
        @JsonProperty("linkEpisode")
        val linkEpisode: String?,

        @JsonProperty("linkEpisodeType")
        val linkEpisodeType: String?
    )

    /**
     * Inside Order this nested class shadows the top-level OrderPriority, which uses the same JSON
     * keys, so orderPriority binds to this one.
     */
    data class OrderPriority(
        @JsonProperty("orderPriorityDesc")
        val orderPriorityDesc: String?,

        @JsonProperty("orderPriorityId")
        val orderPriorityId: String?
    )

    data class OrderedByHcp(
        @JsonProperty("hcpDetailUrl")
        val hcpDetailUrl: String?,

        @JsonProperty("hcpId")
        val hcpId: String?,

        @JsonProperty("hcpName")
        val hcpName: String?,

        @JsonProperty("hcpSpecialty")
        val hcpSpecialty: String?
    )

    /**
     * orderId is held on the item, separately from the outer orderNumber.
     */
    data class OrderedItem(
        @JsonProperty("itemDiscipline")
        val itemDiscipline: ItemDiscipline?,

        @JsonProperty("itemName")
        val itemName: String?,

        @JsonProperty("orderId")
        val orderId: String?
    ) {

        /**
         * It sits two levels deep and is reached as orderedItem?.itemDiscipline.
         */
        data class ItemDiscipline(
            @JsonProperty("disciplineId")
            val disciplineId: String?,

            @JsonProperty("disciplineName")
            val disciplineName: String?
        )
    }

}

/*
 * Jackson-mapped request body in three parts: answers to concepts, the orders to place, and the
 * patient they belong to. Each @JsonProperty fixes the JSON key, so a Kotlin name can be renamed
 * but the key string cannot.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

data class OrdersRequest(
    @JsonProperty("orderSDIs") val orderSDIs: List<OrderSDIs>,
    @JsonProperty("orders") val orders: List<Order>,
    @JsonProperty("patientData") val patientData: PatientData,
    ) {
    /**
     * Each concept may have several response values; templateVersionId may be null.
     */
    data class OrderSDIs(
        @JsonProperty("conceptId") val conceptId: String,
        @JsonProperty("conceptResponse") val conceptResponse: List<ConceptResponse>,
        @JsonProperty("templateVersionId") val templateVersionId: String?,
    ){
        data class ConceptResponse(
            @JsonProperty("responseValue") val responseValue: String,
        )
    }
    /**
     * The notes key is capitalised "Notes", unlike its siblings. dueDate and the episode links are
     * kept as raw strings, and ruleOverridden defaults to an empty list.
     */
    data class Order(
        @JsonProperty("Notes") val notes: String?,
        @JsonProperty("dueDate") val dueDate: String,
        @JsonProperty("infectionRisk") val infectionRisk: InfectionRisk?,
        @JsonProperty("isComplex") val isComplex: Boolean,
        @JsonProperty("linkEpisode") val linkEpisode: String,
        @JsonProperty("linkEpisodeType") val linkEpisodeType: String,
        @JsonProperty("orderItem") val orderItem: String,
        @JsonProperty("priority") val priority: String?,
        @JsonProperty("ruleOverridden") val ruleOverridden: List<Any> = listOf(),
    ){
        /**
         * patientInfectionRisk defaults to true, so a risk object built without that flag counts
         * as a risk.
         */
        data class InfectionRisk(
            @JsonProperty("patientInfectionRiskCategory") val patientInfectionRiskCategory: String,
            @JsonProperty("patientInfectionRisk") val patientInfectionRisk: Boolean = true,
        )
    }
    /**
     * Date of birth is kept as a raw string; only gender may be null.
     */
    data class PatientData(
        @JsonProperty("patientDoB") val patientDoB: String,
        @JsonProperty("patientGender") val patientGender: String?,
        @JsonProperty("patientID") val patientID: String,
        @JsonProperty("patientName") val patientName: String,
    )
}

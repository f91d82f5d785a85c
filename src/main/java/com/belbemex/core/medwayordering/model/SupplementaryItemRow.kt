/*
 * Describes one supplementary item row that Jackson binds from JSON, with nested option and
 * attribute types; each property reads the JSON key named in its JsonProperty annotation.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only conceptId and conceptType are non-nullable; every other property, including the option and
 * attribute lists, may be null.
 */
data class SupplementaryItemRow(
    @JsonProperty("conceptId") val conceptId: String,
    @JsonProperty("conceptMandatory") val conceptMandatory: Boolean?,
    @JsonProperty("conceptOptions") val conceptOptions: List<ConceptOption>?,
    @JsonProperty("conceptTerm") val conceptTerm: String?,
    @JsonProperty("conceptType") val conceptType: String,
    @JsonProperty("templateVersionId") val templateVersionId: String?,

    @JsonProperty("conceptMultiSelect") val conceptMultiSelect: Boolean?,
    @JsonProperty("conceptAttributes") val conceptAttributes: List<ConceptAttribute>?,
    @JsonProperty("conceptSearchUrl") val conceptSearchUrl: String?,
    @JsonProperty("subConceptID") val subConceptID: String?,
    @JsonProperty("listId") val listId: String?
) {
    /**
     * One option of a row, with an optional integer score and its own concept id; every field is
     * nullable.
     */
    data class ConceptOption(
        @JsonProperty("optionId") val optionId: Int?,
        @JsonProperty("optionText") val optionText: String?,
        @JsonProperty("score") val score: Int?,
        @JsonProperty("conceptId") val conceptId: String?
    )

    /**
     * Hard and soft lower and upper bounds plus precision are nullable integers, and the unit id
     * is a nullable string.
     */
    data class ConceptAttribute(
        @JsonProperty("hardLower") val hardLower: Int?,
        @JsonProperty("hardUpper") val hardUpper: Int?,
        @JsonProperty("precision") val precision: Int?,

        @JsonProperty("softLower") val softLower: Int?,
        @JsonProperty("softUpper") val softUpper: Int?,
        @JsonProperty("unitID") val unitID: String?
    )
}

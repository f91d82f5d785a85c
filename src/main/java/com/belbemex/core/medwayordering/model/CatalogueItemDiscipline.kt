/*
 * Gives the id and display name of a catalogue item's discipline, and both may be null.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

class CatalogueItemDiscipline {

    @JsonProperty("disciplineId")
    var disciplineId: String? = null

    @JsonProperty("disciplineName")
    var disciplineName: String? = null

}

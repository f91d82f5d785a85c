/*
 * Holds the split-view settings shared by container models on top of ComponentData, with each
 * field bound by Jackson to the PascalCase JSON key in its annotation.
 */
package com.belbemex.core.models.components.containers

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

open class BaseSplitViewModel : ComponentData {

    @JsonProperty("CanAdd")
    var canAdd: Boolean = false

    @JsonProperty("CanDelete")
    var canDelete: Boolean = false

    @JsonProperty("CanEdit")
    var canEdit: Boolean = false

    @JsonProperty("DisableAutoSelection")
    var disableAutoSelection: Boolean = false

    @JsonProperty("EmptyCollectionMessage")
    var emptyCollectionMessage: String? = null

    @JsonProperty("LaunchInCreateMode")
    var isLaunchInCreateMode: Boolean = false

    /**
     * Open so a subclass can change how the list is produced; GallerySplitViewModel builds it from
     * its own linked schemas.
     */
    @JsonProperty("NewDocTypes")
    open var newDocTypes: List<NewDocTypes>? = null

    @JsonProperty("ScrollToNext")
    var scrollToNext: Boolean = false

    /**
     * Unlike the other strings, this defaults to a label, so a payload without AddNewLabel still
     * has text.
     */
    @JsonProperty("AddNewLabel")
    var addNewLabel: String? = "Add New Document"

    constructor() : super()

    /**
     * Protected, so only subclasses can build from an existing ComponentData.
     */
    protected constructor(componentData: ComponentData) : super(componentData)
}

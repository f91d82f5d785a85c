/*
 * Models the JSON reply of an editable hub schema search for Jackson: an optional list of search
 * results, each describing one schema with its metadata, labels and per-group permission flags.
 * Jackson fills the nested classes through the JsonProperty names, which match the reply's
 * capitalized keys rather than the Kotlin property names.
 */
package com.belbemex.core.communication.api.hubschema

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Jackson skips a CriteriaUsed key in the reply instead of trying to map it.
 */
@JsonIgnoreProperties("CriteriaUsed")
data class HubSearchResults(
        @JsonProperty("SearchResults") val searchResults: List<SearchResult>?
) {
    /**
     * Every field but Id is nullable, so keys missing from the reply give null; IsPublic is held
     * as text, not a Boolean.
     */
    data class SearchResult(
            @JsonProperty("Author") val author: String?,
            @JsonProperty("Context") val context: String?,
            @JsonProperty("Deleted") val deleted: Boolean?,
            @JsonProperty("EditorVersion") val editorVersion: Int?,
            @JsonProperty("ExcludeFromSearch") val excludeFromSearch: Boolean?,
            @JsonProperty("HasEditableViews") val hasEditableViews: Boolean?,
            @JsonProperty("HubDataPermissions") val hubDataPermissions: List<HubDataPermission>?,
            @JsonProperty("Id") val id: String,
            @JsonProperty("IsModified") val isModified: Boolean?,
            @JsonProperty("IsPublic") val isPublic: String?,
            @JsonProperty("Labels") val labels: List<String>?,
            @JsonProperty("LastUpdated") val lastUpdated: String?,
            @JsonProperty("Name") val name: String?,
            @JsonProperty("Revision") val revision: Int?
    ) {
        /**
         * One entry per group, named by GroupId and GroupName; a null flag means the reply left
         * that permission out.
         */
        data class HubDataPermission(
                @JsonProperty("CanCreate") val canCreate: Boolean?,
                @JsonProperty("DiscardAnyDraft") val discardAnyDraft: Boolean?,
                @JsonProperty("EditFinalised") val editFinalised: Boolean?,
                @JsonProperty("EditPublished") val editPublished: Boolean?,
                @JsonProperty("Finalise") val finalise: Boolean?,
                @JsonProperty("GroupId") val groupId: String?,
                @JsonProperty("GroupName") val groupName: String?,
                @JsonProperty("OverrideLock") val overrideLock: Boolean?,
                @JsonProperty("RedactFinalised") val redactFinalised: Boolean?,
                @JsonProperty("RedactPublished") val redactPublished: Boolean?,
                @JsonProperty("UnFinalise") val unFinalise: Boolean?,
                @JsonProperty("UnRedact") val unRedact: Boolean?
        )
    }
}

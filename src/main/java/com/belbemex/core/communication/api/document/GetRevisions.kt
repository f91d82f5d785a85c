/*
 * Lists the revisions of one document, optionally starting from a given date, by posting a
 * DocumentRevisionFilter to Document/GetRevisions. The constructor builds the filter itself, so
 * callers pass only the document id and an optional start date. Because the reply is a JSON array,
 * the call builds a list type through Jackson's TypeFactory and uses executePost with a URL made
 * by buildUrl.
 */
package com.belbemex.core.communication.api.document

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.type.TypeFactory
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.document.DocumentState
import java.util.Date

/**
 * Service that will return all of the requested document revisions.
 *
 */
class GetRevisions(documentId: String?, revisionFrom: Date? = null) : ParameterApiTask<GetRevisions.DocumentRevisionFilter, MutableList<GetRevisions.DocumentRevision?>>(GetRevisions.DocumentRevisionFilter().apply {
    /**
     * When revisionFrom is left at its default of null, RevisionsFrom is sent as null.
     */
    this.documentId = documentId
    this.revisionsFrom = revisionFrom
}) {
    override fun call(broker: CommsBroker, parameter: DocumentRevisionFilter, apiControl: ApiControl<MutableList<DocumentRevision?>>): MutableList<DocumentRevision?> {
        // A plain class token would lose the list's element type at runtime, so
        // constructCollectionType tells Jackson to map each array element to a DocumentRevision.
        return broker.executePost<DocumentRevisionFilter, MutableList<DocumentRevision?>>(broker.buildUrl("Document", "GetRevisions"), parameter, TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, DocumentRevision::class.java), null, apiControl)
    }

    class DocumentRevisionFilter {

        @JsonProperty("DocumentId")
        var documentId: String? = null

        @JsonProperty("RevisionsFrom")
        var revisionsFrom: Date? = null

        /**
         * The constructor never changes this, so every request built by GetRevisions asks for the
         * current revision as well.
         */
        @JsonProperty("IncludeCurrentRevision")
        var includeCurrentRevision: Boolean = true
    }

    class DocumentRevision {
        @JsonProperty("HubSchemaId")
        var hubSchemaId: String? = null

        @JsonProperty("HubSchemaVersion")
        var hubSchemaVersion: Int? = null

        @JsonProperty("Id")
        var id: String? = null

        /**
         * Jackson neither reads nor writes this field, so it stays null until other code sets it.
         */
        @JsonIgnore
        var previousStatus: DocumentState? = null

        @JsonProperty("Status")
        var status: DocumentState? = null

        @JsonProperty("UpdateReason")
        var updateReason: String? = null

        @JsonProperty("UpdatedBy")
        var updatedBy: String? = null

        @JsonProperty("UpdatedDate")
        var updatedDate: Date? = null

        @JsonProperty("Version")
        var version: String? = null
    }
}

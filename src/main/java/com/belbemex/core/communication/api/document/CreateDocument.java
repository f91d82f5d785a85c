/*
 * Creates a document from a hub schema for a patient search result by posting to Document Create.
 * It then empties the shared in-memory cache, so later reads are not served from results stored
 * before the change.
 */
package com.belbemex.core.communication.api.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.document.DocumentRequest;
import com.belbemex.core.models.document.EditDocumentResponse;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.List;

public class CreateDocument extends ParameterApiTask<CreateDocument.CreateDocumentRequest, EditDocumentResponse> {

	public static class CreateDocumentRequest extends DocumentRequest {
		@JsonProperty("hubSchemaId")
		public String hubSchemaId;
		/**
		 * Sent under its own key; the constructor leaves it null.
		 */
		@JsonProperty("CachedDetailViewKeys")
		public List<String> cachedDetailViewKeys;
		public CreateDocumentRequest(String hubSchemaId, PatientSearchResult searchResult) {
			super(searchResult);
			this.hubSchemaId = hubSchemaId;
		}
	}

	public CreateDocument(String hubSchemaId, PatientSearchResult searchResult) {
		super(new CreateDocumentRequest(hubSchemaId, searchResult));
	}

	@Override
	protected EditDocumentResponse call(CommsBroker broker, CreateDocumentRequest param, ApiControl<EditDocumentResponse> apiControl) {
		EditDocumentResponse data = broker.postByPathAsync("Document", "Create", param, EditDocumentResponse.class, apiControl);
		// Runs only after the post returns; if the post throws, the cache is kept.
		CachingCommsBroker.clearCache();
		return data;
	}

}

/*
 * Reverses a redaction on a document identified by its hub data id by posting to Document
 * UnRedact, then clears the shared memory cache. Unlike the redact, edit, save and discard tasks,
 * it carries only a maintain-lock flag and does not implement LockableDocumentApi, so callers
 * cannot set a lock override on it.
 */
package com.belbemex.core.communication.api.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.document.DocumentRequest;
import com.belbemex.core.models.document.DocumentResponse;
import com.belbemex.core.models.patient.PatientSearchResult;

public class UnRedactDocument extends ParameterApiTask<UnRedactDocument.UnRedactDocumentRequest, DocumentResponse> {
	public static class UnRedactDocumentRequest extends DocumentRequest {
		@JsonProperty("HubDataId")
		public String hubDataId;
		@JsonProperty("MaintainLock")
		public boolean maintainLock;

		public UnRedactDocumentRequest(String hubDataId, boolean maintainLock, PatientSearchResult searchResult) {
			super(searchResult);
			this.hubDataId = hubDataId;
			this.maintainLock = maintainLock;
		}
	}
	public UnRedactDocument(String hubDataId, boolean maintainLock, PatientSearchResult searchResult) {
		super(new UnRedactDocumentRequest(hubDataId, maintainLock, searchResult));
	}

	@Override
	protected DocumentResponse call(CommsBroker client, UnRedactDocumentRequest param, ApiControl<DocumentResponse> apiControl) {
		DocumentResponse data = client.postByPathAsync("Document", "UnRedact", param, DocumentResponse.class, apiControl);
		// Runs after the post returns; the whole cache is evicted, not only the entries for this
		// document.
		CachingCommsBroker.clearCache();
		return data;
	}
}

/*
 * Discards the draft of a document identified by its hub data id. The LockableDocumentApi methods
 * read and write the request's lock-override flag through the task parameter, so the flag can be
 * changed after construction. After the post to Document DiscardDraft, the whole shared memory
 * cache is cleared.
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

public class DiscardDraftDocument extends ParameterApiTask<DiscardDraftDocument.DiscardDraftDocumentRequest, DocumentResponse> implements LockableDocumentApi {
	//<editor-fold desc="Nested Classes">
	public static class DiscardDraftDocumentRequest extends DocumentRequest {
		@JsonProperty("HubDataId")
		public String hubDataId;
		/**
		 * Sent as OverrideLock; isOverrideLock and setOverrideLock read and write it.
		 */
		@JsonProperty("OverrideLock")
		public boolean overrideLock;

		public DiscardDraftDocumentRequest(String hubDataId, boolean overrideLock, PatientSearchResult searchResult) {
			super(searchResult);
			this.hubDataId = hubDataId;
			this.overrideLock = overrideLock;
		}
	}
	//</editor-fold>

	//<editor-fold desc="constructor">
	public DiscardDraftDocument(String hubDataId, boolean overrideLock, PatientSearchResult searchResult ) {
		super(new DiscardDraftDocumentRequest(hubDataId, overrideLock, searchResult));
	}
	//</editor-fold>

	//<editor-fold desc="public">
	// <editor-fold desc="LockableDocumentApi">
	@Override
	public boolean isOverrideLock() {
		return getParameter().overrideLock;
	}
	@Override
	public void setOverrideLock(boolean overrideLock) {
		// Changes the flag on the request that getParameter returns.
		getParameter().overrideLock = overrideLock;
	}
	// </editor-fold>
	//</editor-fold>

	//<editor-fold desc="protected">
	@Override
	protected DocumentResponse call (CommsBroker client, DiscardDraftDocumentRequest param, ApiControl<DocumentResponse> apiControl){
		DocumentResponse data = client.postByPathAsync("Document", "DiscardDraft", param, DocumentResponse.class, apiControl);
		// Clearing comes after the post returns, so no cached result from before the discard is
		// reused; if the post throws, this line is not reached.
		CachingCommsBroker.clearCache();
		return data;
	}
	//</editor-fold>
}

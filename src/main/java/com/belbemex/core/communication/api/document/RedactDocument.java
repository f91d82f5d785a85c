/*
 * Redacts a document identified by its hub data id, sending a reason and the maintain and override
 * lock flags to Document Redact. Like the other lockable document tasks here, it exposes the
 * override flag through LockableDocumentApi by reading and writing the request held as the task
 * parameter. It clears the shared in-memory cache after the post, so no earlier cached result is
 * reused.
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

public class RedactDocument extends ParameterApiTask<RedactDocument.RedactDocumentRequest, DocumentResponse> implements LockableDocumentApi {
	//<editor-fold desc="Nested Classes">
	public static class RedactDocumentRequest extends DocumentRequest {
		@JsonProperty("HubDataId")
		public String hubDataId;
		/**
		 * Reason text sent as RedactionReason; the constructor stores whatever is passed,
		 * including null.
		 */
		@JsonProperty("RedactionReason")
		public String redactionReason;
		@JsonProperty("MaintainLock")
		public boolean maintainLock;
		@JsonProperty("OverrideLock")
		public boolean overrideLock;

		public RedactDocumentRequest(String hubDataId, String redactionReason, boolean maintainLock, boolean overrideLock, PatientSearchResult searchResult) {
			super(searchResult);
			this.hubDataId = hubDataId;
			this.redactionReason = redactionReason;
			this.maintainLock = maintainLock;
			this.overrideLock = overrideLock;
		}
	}
	//</editor-fold>

	//<editor-fold desc="constructor">
	public RedactDocument(String hubDataId, String redactionReason, boolean maintainLock, boolean overrideLock, PatientSearchResult searchResult) {
		super(new RedactDocumentRequest(hubDataId, redactionReason, maintainLock, overrideLock, searchResult));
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
		// Acts on the request that getParameter returns; the other lock flag stays as built.
		getParameter().overrideLock = overrideLock;
	}
	// </editor-fold>
	//</editor-fold>

	//<editor-fold desc="protected">
	@Override
	protected DocumentResponse call(CommsBroker client, RedactDocumentRequest param, ApiControl<DocumentResponse> apiControl) {
		DocumentResponse data = client.postByPathAsync("Document", "Redact", param, DocumentResponse.class, apiControl);
		// Reached only when the post returns without throwing; the whole cache is evicted, not
		// just the entries for this document.
		CachingCommsBroker.clearCache();
		return data;
	}
	//</editor-fold>
}

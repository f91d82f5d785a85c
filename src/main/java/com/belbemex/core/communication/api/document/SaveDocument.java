/*
 * Saves document data and asks for a transition to a given state by posting to Document Save; the
 * response is an EditDocumentResponse. The request holds the target state, both lock flags and the
 * hub data, and the override flag can be changed after construction through LockableDocumentApi.
 * The shared memory cache is emptied after the post returns.
 */
package com.belbemex.core.communication.api.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.document.DocumentRequest;
import com.belbemex.core.models.document.DocumentState;
import com.belbemex.core.models.document.EditDocumentResponse;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientSearchResult;

public class SaveDocument extends ParameterApiTask<SaveDocument.SaveDocumentRequest, EditDocumentResponse> implements LockableDocumentApi {
	public static class SaveDocumentRequest extends DocumentRequest {
		/**
		 * Target document state, sent as TransitionTo.
		 */
		@JsonProperty("TransitionTo")
		public DocumentState transitionTo;
		@JsonProperty("MaintainLock")
		public boolean maintainLock;
		@JsonProperty("OverrideLock")
		public boolean overrideLock;
		/**
		 * Document contents to save, sent as Data; the constructor keeps a reference to the object
		 * it is given.
		 */
		@JsonProperty("Data")
		public HubData data;

		public SaveDocumentRequest(DocumentState transitionTo, boolean maintainLock, boolean overrideLock, HubData data, PatientSearchResult searchResult) {
			super(searchResult);
			this.transitionTo = transitionTo;
			this.maintainLock = maintainLock;
			this.overrideLock = overrideLock;
			this.data = data;
		}
	}
	public SaveDocument(DocumentState transitionTo, boolean maintainLock, boolean overrideLock, HubData data, PatientSearchResult searchResult) {
		super(new SaveDocumentRequest(transitionTo, maintainLock, overrideLock, data, searchResult));
	}
	// <editor-fold desc="LockableDocumentApi">
	@Override
	public boolean isOverrideLock() {
		return getParameter().overrideLock;
	}
	@Override
	public void setOverrideLock(boolean overrideLock) {
		getParameter().overrideLock = overrideLock;
	}
	// </editor-fold>

	@Override
	protected EditDocumentResponse call(CommsBroker client, SaveDocumentRequest param, ApiControl<EditDocumentResponse> apiControl) {
		EditDocumentResponse data = client.postByPathAsync("Document", "Save", param, EditDocumentResponse.class, apiControl);
		// Evicts every cached result for all brokers, since the cache is static; this is reached
		// only when the post returns normally.
		CachingCommsBroker.clearCache();
		return data;
	}
}

/*
 * Opens a document for editing by posting its hub data id, lock flags and an optional list of
 * cached detail view keys to Document Edit, and returns an EditDocumentResponse.
 * LockableDocumentApi exposes the override flag, and the shared memory cache is emptied once the
 * post returns.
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

public class EditDocument extends ParameterApiTask<EditDocument.EditDocumentRequest, EditDocumentResponse> implements LockableDocumentApi {
	public static class EditDocumentRequest extends DocumentRequest {
		@JsonProperty("HubDataId")
		public String hubDataId;
		/**
		 * maintainLock is fixed at construction, while overrideLock can also be changed later
		 * through setOverrideLock.
		 */
		@JsonProperty("MaintainLock")
		public boolean maintainLock;
		@JsonProperty("OverrideLock")
		public boolean overrideLock;
		/**
		 * The constructor does not set it, so it stays null unless assigned.
		 */
		@JsonProperty("CachedDetailViewKeys")
		public List<String> cachedDetailViewKeys;

		public EditDocumentRequest(String hubDataId, boolean maintainLock, boolean overrideLock, PatientSearchResult searchResult) {
			super(searchResult);
			this.hubDataId = hubDataId;
			this.maintainLock = maintainLock;
			this.overrideLock = overrideLock;
		}
	}
	public EditDocument(String hubDataId, boolean maintainLock, boolean overrideLock, PatientSearchResult searchResult) {
		super(new EditDocumentRequest(hubDataId, maintainLock, overrideLock, searchResult));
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
	protected EditDocumentResponse call(CommsBroker client, EditDocumentRequest param, ApiControl<EditDocumentResponse> apiControl) {
		EditDocumentResponse data = client.postByPathAsync("Document", "Edit", param, EditDocumentResponse.class, apiControl);
		// Clearing follows the post, so reads after an edit fetch fresh data instead of cached
		// results; an exception from the post skips it.
		CachingCommsBroker.clearCache();
		return data;
	}


}

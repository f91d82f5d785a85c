/*
 * Callback for the legacy save that saveLegacy sends when cancelling an edit. It replaces the
 * inherited handling so the reply is reported as a plain CANCEL_EDIT outcome.
 */
package com.belbemex.core.helpers.editableform;

import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.document.EditDocumentResponse;

class LegacyCancelEditCallback extends EditableFormDocumentHelper.EditDocumentCallback {

	final EditableFormDocumentHelper helper;
	final EditableFormDocumentHelper.FormCallback callback;

	LegacyCancelEditCallback(EditableFormDocumentHelper helper, DocumentDialogs.DocumentAction action, ParameterApiTask apiCall, EditableFormDocumentHelper.FormCallback callback1, EditableFormDocumentHelper.FormCallback callback) {
		// The outer-instance form helper.super is needed because EditDocumentCallback is an inner
		// class of the helper.
		helper.super(action, apiCall, callback1);
		this.helper = helper;
		this.callback = callback;
	}

	@Override
	void handleResponse(EditDocumentResponse objectResult) {
		// Reports failure with retryAllowed true, unlike the failure branch of onSuccess, which
		// passes false.
		callback.onFailure(true, objectResult);
	}

	@Override
	public void onSuccess(EditDocumentResponse objectResult) {
		if (EditableFormDocumentHelper.isSuccessfulResponse(objectResult)) {
			callback.onSuccess(false, null, null, null, null, DocumentDialogs.DocumentAction.CANCEL_EDIT, 0);
		} else {
			callback.onFailure(false, objectResult);
		}

	}

}

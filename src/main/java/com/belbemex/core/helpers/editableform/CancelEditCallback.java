/*
 * Handles the reply to the SetDocumentLock request sent by cancelEdit, reporting a CANCEL_EDIT
 * success or a failure to the form. A 404 reply switches to the helper's legacy save path instead
 * of failing.
 */
package com.belbemex.core.helpers.editableform;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.document.DocumentResponse;

import java.util.Locale;

class CancelEditCallback extends ApiTask.ResultCallback<DocumentResponse> {

	final EditableFormDocumentHelper helper;
	final EditableFormDocumentHelper.FormCallback callback;

	CancelEditCallback(EditableFormDocumentHelper helper, EditableFormDocumentHelper.FormCallback callback) {
		this.helper = helper;
		this.callback = callback;
	}

	/**
	 * Returns true in every branch, marking the error as handled. Only status 404 triggers the
	 * legacy fallback; any other status gives onFailure with no response.
	 */
	@Override
	public boolean handleError(int statusCode, String message, Exception ex) {
		if (statusCode ==  404) {
			LogUtil.warn(EditableFormDocumentHelper.class, String.format(Locale.UK, "cancelEdit, onFail: %d %s, Old method will be used", statusCode, message));
			helper.saveLegacy(callback);
		} else {
			callback.onFailure(false, null);
		}
		return true;

	}

	@Override
	public void onSuccess(DocumentResponse objectResult) {
		if (EditableFormDocumentHelper.isSuccessfulResponse(objectResult)) {
			callback.onSuccess(false, null, null, null, null, DocumentDialogs.DocumentAction.CANCEL_EDIT, 0);
		} else {
			callback.onFailure(false, objectResult);
		}
	}

}

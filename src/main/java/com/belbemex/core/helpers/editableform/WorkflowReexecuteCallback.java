/*
 * Handles the reply to a workflow re-run. Success is reported straight to the FormCallback. A
 * failure that carries a new audit id reopens the workflow error dialog with retry and cancel
 * buttons, and any other failure goes through the helper's save-status handling.
 */
package com.belbemex.core.helpers.editableform;

import android.content.DialogInterface.OnClickListener;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.helpers.editableform.DocumentDialogs.DocumentAction;
import com.belbemex.core.helpers.editableform.EditableFormDocumentHelper.FormCallback;

import static com.belbemex.core.helpers.editableform.DocumentDialogs.showWorkflowError;

class WorkflowReexecuteCallback extends ApiTask.ResultCallback<WorkflowExecutionResult> {
	final EditableFormDocumentHelper helper;
	final FormCallback callback;
	final DocumentAction action;
	final ParameterApiTask apiCall;

	WorkflowReexecuteCallback(EditableFormDocumentHelper helper, FormCallback callback, DocumentAction action, ParameterApiTask apiCall) {
		this.helper = helper;
		this.callback = callback;
		this.action = action;
		this.apiCall = apiCall;
	}

	@Override
	public void onSuccess(WorkflowExecutionResult objectResult) {
		if (objectResult.getSuccessful()) {
			callback.onSuccess(false, null, null, null, null, action, 0);
		} else {
			String newWorkflowAuditId = objectResult.getWorkflowExecutionAuditId();
			// A blank or whitespace-only audit id cannot be re-run, so the failure falls back to
			// handleSaveInfo, whose boolean result is ignored here.
			if (newWorkflowAuditId != null && !newWorkflowAuditId.trim().isEmpty()) {
				OnClickListener onRetryClick = new WorkflowRetryClickListener(this, newWorkflowAuditId);
				OnClickListener onCanceltClick = new WorkflowCancelClickListener(this);
				showWorkflowError(objectResult.getValidationErrors(), onRetryClick, onCanceltClick, helper.activity);
			} else {
				helper.handleSaveInfo(action, objectResult, apiCall, callback);
			}
		}
	}
}

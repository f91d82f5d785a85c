/*
 * Retry button of the workflow error dialog: re-runs the workflow under the newer audit id,
 * reusing the owner's helper, action, request and callback, so each failure can offer another
 * retry.
 */
package com.belbemex.core.helpers.editableform;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class WorkflowRetryClickListener implements OnClickListener {

	final WorkflowReexecuteCallback owner;
	final String auditId;

	WorkflowRetryClickListener(WorkflowReexecuteCallback owner, String auditId) {
		this.owner = owner;
		this.auditId = auditId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.helper.reExecuteWorkflow(auditId, owner.action, owner.apiCall, owner.callback);
	}
}

/*
 * Cancel button of the workflow re-run error dialog: ends the flow by reporting success for the
 * owner's action with no data and no wait time.
 */
package com.belbemex.core.helpers.editableform;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class WorkflowCancelClickListener implements OnClickListener {
	final WorkflowReexecuteCallback owner;

	WorkflowCancelClickListener(WorkflowReexecuteCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.callback.onSuccess(false, null, null, null, null, owner.action, 0);
	}
}

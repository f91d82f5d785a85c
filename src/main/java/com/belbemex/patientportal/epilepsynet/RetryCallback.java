/*
 * Completes a submission whose workflow result was not successful, after the report has been
 * cached locally. If the hub collection lookup succeeds, the report callback gets onSuccess. If
 * the lookup fails, the original workflow result is logged and its status is passed to onError.
 */
package com.belbemex.patientportal.epilepsynet;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.hub.HubCollectionResults;

class RetryCallback extends ApiTask.ResultCallback<HubCollectionResults> {

    final FormSubmitCallback formCallback;
    final WorkflowExecutionResult result;

    RetryCallback(FormSubmitCallback formCallback,WorkflowExecutionResult result) {
        this.formCallback = formCallback;
        this.result=result;
    }

    @Override
    public boolean handleError(int code, String message, Exception ex) {
        LogUtil.errorJson(this, result);
        // The message is the failed workflow's status, not the lookup error, and no exception is
        // passed.
        formCallback.reportTask.callback.onError(result.getStatus(), null);
        return true;
    }

    @Override
    public void onSuccess(HubCollectionResults data) {
        // The report is not removed from the local cache here.
        formCallback.reportTask.callback.onSuccess();
    }
}

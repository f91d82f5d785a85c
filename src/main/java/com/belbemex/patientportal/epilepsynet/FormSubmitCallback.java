/*
 * Handles the server result of saving a report as form data. On an API error it closes the
 * progress dialog and passes the error to the report callback. If the workflow result reports
 * success, the callback gets onSuccess. Otherwise the report is first saved to the local cache,
 * then the hub collection for the report's hub data id is requested. RetryCallback decides the
 * final outcome.
 */
package com.belbemex.patientportal.epilepsynet;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.communication.api.hubdata.GetHubCollectionByDataId;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.ui.CoreBaseActivity;

import unnamed.ServiceLocator;

class FormSubmitCallback extends ApiTask.ResultCallback<WorkflowExecutionResult> {

    final ReportSubmitTask reportTask;
    final CoreBaseActivity activity;

    FormSubmitCallback(ReportSubmitTask reportTask, CoreBaseActivity activity) {
        this.reportTask = reportTask;
        this.activity = activity;
    }

    @Override
    public boolean handleError(int code, String message, Exception ex) {
        activity.dismissProgressDialog();
        reportTask.callback.onError(message, ex);
        // The error has already been reported through the report callback when true is returned.
        return true;
    }

    @Override
    public void onSuccess(WorkflowExecutionResult data) {
        activity.dismissProgressDialog();

        if (data.getSuccessful()) {
            reportTask.callback.onSuccess();
        } else {
            LogUtil.logJson(BaseReportManager.class, data);

            // The report is cached before the lookup, so it stays stored whatever the lookup
            // returns.
            reportTask.manager.saveReport(reportTask.data);
            LogUtil.debug(BaseReportManager.class, "report has been saved locally and will retry later");

            ApiTask<HubCollectionResults> api = new GetHubCollectionByDataId(
                    ServiceLocator.getInstance().getPatientContexts(),
                    reportTask.hubData.getId(),
                    reportTask.hubData.getHubId()
            );
            ApiControl apiControl = api.getApiControl();
            apiControl.allowOffline = true;
            apiControl.logRequests = true;
            apiControl.notifyOnUi = false;
            // Passing this callback and the failed result lets RetryCallback reach the same task's
            // ReportCallback and log the result.
            api.callAsync(reportTask.manager.activity, new RetryCallback (this,data));
        }
    }
}

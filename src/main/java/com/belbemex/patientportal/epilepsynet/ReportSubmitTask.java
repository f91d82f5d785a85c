/*
 * Background task that prepares and sends one report. onPreExecute shows a progress dialog.
 * doInBackgroundImpl asks the server for the report's hub id through GetReportSchema, creates
 * HubData keyed by the report's uuid if none exists, and builds a Hub. onPostExecute, back on the
 * main thread, hands the report's data values to EditableFormManager2.executeSave with a
 * FormSubmitCallback. If preparation failed, it only closes the dialog.
 */
package com.belbemex.patientportal.epilepsynet;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.communication.api.portal.GetReportSchema;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.editableform.EditableFormManager2;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;

import java.util.Date;

class ReportSubmitTask extends BaseAsyncTask<Void,Void,Void> {
/**
 * Null until the background step creates it; an existing value is reused as it is.
 */
HubData hubData;
        final com.belbemex.patientportal.epilepsynet.BaseReportManager manager;
final BaseReportManager.Data data;
final BaseReportManager.ReportCallback callback;

ReportSubmitTask(com.belbemex.patientportal.epilepsynet.BaseReportManager manager, LifecycleOwner owner,BaseReportManager.Data data,BaseReportManager.ReportCallback callback) {
        super(owner);
        this.manager=manager;
        this.data=data;
        this.callback=callback;
        }

private Hub hub;

@Override
protected void onPreExecute() {
        super.onPreExecute();

        CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
        if (currentActivity != null) {
        currentActivity.showProgressDialog("", false);
        }
        }

@Override
protected Void doInBackgroundImpl(Void... params) {
        try {
        GetReportSchema getReportSchema = new GetReportSchema(manager.reportName);
        // Strips every double quote and newline from the response, so a body of "abc" with quotes
        // and a trailing newline becomes abc.
        String hubId = getReportSchema.call().replaceAll("\"", "").replaceAll("\n", "");
        LogUtil.debug(this, hubId);
        if (hubData == null) {
        hubData = new HubData();
        hubData.setHubId(hubId);
        // Using the report's uuid as the hub data id links the submission to its cached copy; the
        // empty etag and revision 0 describe a new record.
        hubData.setId(data.uuid);
        hubData.setEtag("");
        hubData.setCreatedBy(AuthSession.instance.getToken());
        hubData.setDateCreated(DateUtils.formatIso(new Date()));
        hubData.setRevisionNumber(0);
        }

        hub = new Hub();
        hub.setHubId(hubData.getHubId());
        hub.setHubName(manager.reportName);
        } catch (Exception e) {
        callback.onError(e.getMessage(), e);
        }
        return null;
        }

@Override
protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
        // With no current activity the save is skipped and no callback is made.
        if (currentActivity == null)
        return;

        if (hubData != null && hub != null) {
        EditableFormManager2 formManager = new EditableFormManager2(
        manager.activity,
        hubData.getHubId(),
        manager.reportName,
        hub,
        hubData
        );

        // The dialog stays up during the save; FormSubmitCallback dismisses it.
        currentActivity.showProgressDialog("", false);
        formManager.executeSave(manager.buildDataValues(data), false, false, false, new FormSubmitCallback(this, currentActivity));
        } else {
        currentActivity.dismissProgressDialog();
        }
        }
        }

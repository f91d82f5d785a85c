/*
 * Saves an edited hub form through an asynchronous workflow call and reacts to the server's
 * outcome. The constructor starts an in-progress EditableForm, and submitForm and executeSave
 * build a save-as-new or save-existing request, store the request's hub data on the form and run
 * it, by default routing the result to handleSaveResult. That method shows validation errors,
 * reports failures, indexes the form on the device after success, or opens a merge dialog when the
 * server reports a conflict. saveOffline indexes first and then submits marked complete. All these
 * callbacks mutate the shared form object, and the optional listener hears of outcomes.
 */
package com.belbemex.core.helpers.editableform;

import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.ExecuteWorkflow;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionData;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.communication.api.hubdata.GetDocumentsForConflictResolution;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.base.BaseEntity;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.editableform.ConflictedDocuments;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.shared.SaveInfo;
import com.belbemex.core.models.shared.TrackedDocument;
import com.belbemex.core.models.shared.ValidationError;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.editableform.FieldSelectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.DataValueTree;
import unnamed.OfflineFormIndexer;
import unnamed.ServiceLocator;

@Deprecated
public class EditableFormManager {
    protected final CoreBaseActivity activity;
    protected final EditableForm form;
    /**
     * Optional; every notification checks it for null first, so leaving it unset only silences the
     * callbacks.
     */
    FormCallback listener;
    private final boolean saveOnline;

    /**
     * A null editedHubData makes executeSave build a save-as-new request.
     */
    EditableFormManager(CoreBaseActivity activity, String hubSchemaId, String rootHubName, Hub rootHub, HubData editedHubData) {
        this.activity = activity;

        this.form = new EditableForm();
        this.form.createdDate = new Date();
        this.form.rootHubName = rootHubName;
        this.form.hubSchemaId = hubSchemaId;
        this.form.hub = rootHub;
        this.form.status = EditableForm.Status.IN_PROGRESS;
        this.form.editedHubData = editedHubData;

        saveOnline = false;
    }



    /**
     * Returns true for every status, so the default handleError treats any error body that parses
     * as SaveInfo as handled and does not fall back to saving offline.
     */
    private boolean handleSaveResult(SaveInfo saveInfo, boolean markAsComplete) {
        SaveResult statusCode = saveInfo.getStatusCode();
        switch (statusCode) {
            case FAILEDVALIDATION:
                // Generic text is used when the server sends no validation errors; otherwise each
                // error adds its property and its message on new lines.
                String messageStr = "The data input is invalid. Please fix it before submit";
                List<ValidationError> validationErrors = saveInfo.getValidationErrors();
                if (validationErrors != null && !validationErrors.isEmpty()) {
                    StringBuilder message = new StringBuilder("Please fix the following error before submit:");
                    for (ValidationError error : validationErrors) {
                        message.append("\n");
                        message.append(error.getProperty());
                        message.append(":\n\t");
                        message.append(error.getMessage());
                    }
                    messageStr = message.toString();
                }
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Data invalid")
                        .setMessage(messageStr)
                        .create();
                dialog.show();
                break;

            case FAILEDTOSAVE:
                Toast.makeText(getActivity(), "Fail to save document. Please try again later.", Toast.LENGTH_SHORT).show();
                LogUtil.errorJson(this, saveInfo);
                break;

            case SUCCESSFUL:
            case SUCCESSFULWITHAUTOMERGE:
                // executeSave already set COMPLETED in this case, and a confirmed save moves the
                // form to PUBLISHED; a mark-complete save keeps whatever status it had.
                if(!markAsComplete)
                    form.status = EditableForm.Status.PUBLISHED;
                saveInBackground(saveInfo);
                break;

            // A revision conflict and too many revisions both need the user to merge by hand.
            case REQUIRESMANUALMERGE:
            case FAILEDTOSAVE_TOOMANYREVISIONS:
                handleManualMerge();
                break;

            default:
                break;
        }
        return true;
    }





    /**
     * Needs the edited document's id and revision to fetch the conflicting versions, so it logs
     * and stops when there is none; otherwise it marks the form as awaiting manual resolution and
     * shows an alert whose Runnable starts the fetch.
     */
    private void handleManualMerge() {
        if(form.editedHubData == null){
            LogUtil.error(this, "require manual with editableForm.editedHubData missing");
            return;
        }

        form.status = EditableForm.Status.ERROR_MANUAL_RESOLVE;

        getActivity().showAlertDialog("Save",
                "The document has been updated by the other user. Please manual merge the content you want to submit.", false,
                new Runnable() {
                    @Override
                    public void run() {

                            new GetDocumentsForConflictResolution(form.editedHubData.getId(), form.editedHubData.getRevisionNumber()).callAsync(activity,
                                    new ApiTask.ResultCallback<ConflictedDocuments>() {

                                        @Override
                                        public void onSuccess(final ConflictedDocuments conflictedDocuments) {
                                            // The user's values and both the server's current and
                                            // previous versions are needed to build the merge
                                            // dialog's input.
                                            if(form.editedHubData.getValues() == null){
                                                LogUtil.error(this, "document data missing:\n" + JsonUtils.toJson(form.editedHubData));
                                                return;
                                            }

                                            if(conflictedDocuments.getCurrentHubData() == null || conflictedDocuments.getPreviousHubData() == null){
                                                LogUtil.error(this, "conflictedDocuments data missing:\n" + JsonUtils.toJson(conflictedDocuments));
                                                return;
                                            }

                                            FieldSelectDialog.FormArgs formArgs = new FieldSelectDialog.FormArgs();
                                            formArgs.title = form.rootHubName;
                                            // The hubs go in this order: the user's edit, then the
                                            // server's current version, then the previous version.
                                            formArgs.hubs = new ArrayList<>();
                                            formArgs.hubs.add(form.editedHubData);
                                            formArgs.hubs.add(conflictedDocuments.getCurrentHubData());
                                            formArgs.hubs.add(conflictedDocuments.getPreviousHubData());
                                            formArgs.patient = ServiceLocator.getInstance().getCurrentPatient();

                                            final FieldSelectDialog editMergeDialog = FieldSelectDialog.newInstance(formArgs);
                                            // The cast requires the activity to be a
                                            // CorePortalBaseActivity, which also receives the
                                            // submit listener.
                                            CorePortalBaseActivity portalBaseActivity = (CorePortalBaseActivity) getActivity();
                                            editMergeDialog.show(portalBaseActivity.getSupportFragmentManager(), "merge_dialog");

                                            portalBaseActivity.setFormSubmitListener(new FieldSelectDialog.FormSubmitListener(){

                                                @Override
                                                public void onSubmit(DataValueTree filter) {
                                                    List<DataValue> dataValues = filter.flatten(true);

                                                    // Adopting the server's current etag makes the
                                                    // merged save target the latest revision; it is then
                                                    // sent as an existing document with default result
                                                    // handling, so another conflict reopens this flow.
                                                    form.editedHubData.setEtag(conflictedDocuments.getCurrentHubData().getEtag());
                                                    submitForm(dataValues, false, false, null);
                                                    editMergeDialog.dismiss();
                                                }
                                            });
                                        }
                            });
                    }
            }
        );

    }

    public CoreBaseActivity getActivity() {
        return activity;
    }



    /**
     * Always passes true as executeSave's saveOnline flag, so the request runs with notifyOnUi
     * set.
     */
    public HubData submitForm(List<DataValue> dataValues, boolean isNew, boolean markAsComplete, ApiTask.ResultCallback<WorkflowExecutionResult> executeResult){
        return executeSave(dataValues, isNew, markAsComplete, true, executeResult);
    }

    /**
     * Builds the request from the form, the current patient contexts and the auth token, runs it
     * asynchronously and returns at once with the hub data that was sent.
     */
    public HubData executeSave(List<DataValue> dataValues, boolean isNew, boolean markAsComplete, boolean saveOnline, ApiTask.ResultCallback<WorkflowExecutionResult> executeResult){
        HubData hubData = form.editedHubData;
        String hubSchemaId = form.hubSchemaId;
        PatientContexts patientContexts = ServiceLocator.getInstance().getPatientContexts();
        String auth = AuthSession.INSTANCE.getToken();

        WorkflowExecutionData executionData;
        // A missing edited document is saved as new even when isNew is false; otherwise etag, id,
        // creator, creation date and revision identify the version being replaced.
        if (isNew || hubData == null) {
            executionData = ExecuteWorkflow.createSaveAsNewTask(hubSchemaId, auth, patientContexts, dataValues, markAsComplete);
        } else {
            executionData = ExecuteWorkflow.createSaveExistingTask(hubSchemaId, auth, patientContexts,
                    dataValues, hubData.getEtag(), hubData.getId(), hubData.getCreatedBy(),
                    hubData.getDateCreated(), hubData.getRevisionNumber(), markAsComplete);
        }

        if (!markAsComplete)
            form.status = EditableForm.Status.COMPLETED;

        // Replacing the form's hub data before the call lets later callbacks, which copy the
        // returned etag and id onto form.editedHubData, update the object that was actually sent.
        form.editedHubData = executionData.getHubData();
        form.lastUpdateDate = new Date();
        ApiTask<WorkflowExecutionResult> executeWorkflowTask = new ExecuteWorkflow(executionData);
        ApiControl apiControl = executeWorkflowTask.getApiControl();
        apiControl.logRequests = true;
        apiControl.notifyOnUi = saveOnline;
        apiControl.timeoutMillis = 60 * 1000;

        // A caller's callback replaces all of the handling below, as OfflineSaveTask does.
        ApiTask.ResultCallback<WorkflowExecutionResult> callback = executeResult;
        if(callback == null){
            callback = new ApiTask.ResultCallback<WorkflowExecutionResult>(){

                @Override
                public void onSuccess(WorkflowExecutionResult result) {
                    handleSaveResult(result, markAsComplete);
                }

                @Override
                public boolean handleError(int code, String response, Exception exception) {
                    // The error body is read as SaveInfo, and null or unparsable text gives null;
                    // because handleSaveResult returns true, the offline fallback below runs only
                    // in that null case.
                    SaveInfo saveResult = JsonUtils.fromJson(response, SaveInfo.class);
                    boolean handled = false;
                    if(saveResult != null) {
                        handled = handleSaveResult(saveResult, markAsComplete);
                    }

                    if(handled){
                        return true;
                    }

                    // A mark-complete save reports the error as unhandled. Otherwise the form is
                    // saved offline, which resubmits it marked complete with its own callback, so
                    // this branch is not reached again from there.
                    if(markAsComplete) {
                        return false;
                    }
                    else {
                        saveOffline(dataValues, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Document has been marked as complete and saved on device", Toast.LENGTH_LONG).show();

                                if(listener != null)
                                    listener.onMarkedComplete();
                            }
                        });

                        return true;
                    }
                }
            };
        }

        executeWorkflowTask.callAsync(activity, callback);
        return executionData.getHubData();
    }

    @SuppressLint("StaticFieldLeak")
    private void saveInBackground(final SaveInfo saveInfo){
        // Runs before the background task starts, so cached responses are gone before the listener
        // hears of the save.
        CachingCommsBroker.clearCache();

        new BaseAsyncTask<Void, Void, Void>(activity){
            @Override
            protected Void doInBackgroundImpl(Void... params) {
                try {
                    // Only the first tracked document's etag and id are copied, so the next save
                    // of this form updates the stored version.
                    if (saveInfo.getTrackedDocuments() != null && !saveInfo.getTrackedDocuments().isEmpty()) {
                        TrackedDocument document = saveInfo.getTrackedDocuments().get(0);
                        UUID saveEtag = document.getEtag();
                        String saveId = document.getId();
                        form.editedHubData.setEtag(saveEtag.toString());
                        form.editedHubData.setId(saveId);
                    }

                    OfflineFormIndexer.createOfflineIndex(getActivity(), form);
                }catch (Exception e){
                   LogUtil.logException(this, e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (listener != null) {
                    listener.onSaveInfoReceived(saveInfo);
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveOffline(final List<DataValue> dataValues , final Runnable onComplete){
        new OfflineSaveTask(this, activity, dataValues, onComplete).execute();
    }

    /**
     * Builds the offline index in the background, then on completion submits the form marked
     * complete and reports the result; dbIndex carries the index from the background step to the
     * result callback.
     */
    static class OfflineSaveTask extends BaseAsyncTask<Void, Void, Void> {
        final EditableFormManager manager;
        final List dataValues;
        final Runnable onComplete;
        SimpleFileDBIndex dbIndex;

        OfflineSaveTask(EditableFormManager manager, LifecycleOwner owner, List dataValues, Runnable onComplete){
            super(owner);
            this.manager = manager;

            this.dataValues = dataValues;
            this.onComplete = onComplete;
        }

        @Override
        protected Void doInBackgroundImpl(Void... params) {
            try {
                // If indexing fails, dbIndex stays null and saving the index after a successful submit
                // is skipped. createOfflineIndex may throw IOException without declaring it, as in
                // EditableFormManager2; the never-run throw makes the catch below legal.
                if (false) throw (IOException) null;
                this.dbIndex = OfflineFormIndexer.createOfflineIndex(this.manager.getActivity(), this.manager.form);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            BaseEntity hubData = this.manager.form.editedHubData;
            // A form with no hub data or no etag has no server copy yet, so it is submitted as
            // new.
            boolean isNew = hubData == null || hubData.getEtag() == null;
            this.manager.submitForm(this.dataValues, isNew, true, new ApiTask.ResultCallback<WorkflowExecutionResult>() {
                @Override
                public void onSuccess(WorkflowExecutionResult result) {
                    SaveResult status = result.getStatusCode();
                    switch (status) {
                        case SUCCESSFUL:
                        case SUCCESSFULWITHAUTOMERGE:
                            try {
                                // dbIndex is null when indexing failed, and then only the toast is
                                // shown; if saveIndex throws, the toast is skipped and the error
                                // is logged, but the etag and id copy below still runs.
                                if(dbIndex != null){
                                    OfflineFormIndexer.saveIndex(manager.getActivity(), dbIndex);
                                }

                                Toast.makeText(manager.getActivity(), R.string.online_save_completed, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                LogUtil.logException(this, e);
                            }

                            if (result.getTrackedDocuments() != null && !result.getTrackedDocuments().isEmpty()) {
                                TrackedDocument document = result.getTrackedDocuments().get(0);
                                UUID saveEtag = document.getEtag();
                                String saveId = document.getId();
                                manager.form.editedHubData.setEtag(saveEtag.toString());
                                manager.form.editedHubData.setId(saveId);
                            }

                            if(manager.listener != null)
                                manager.listener.onSaved();
                            break;

                        default:
                            Toast.makeText(manager.getActivity(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
                    }

                    // Runs for every status, after the success handling or the retry toast, and is
                    // followed by onComplete.
                    manager.getActivity().markRecreatedInstances();

                    if(onComplete != null)
                        onComplete.run();
                }

                @Override
                public boolean handleError(int code, String response, Exception e) {
                    Toast.makeText(OfflineSaveTask.this.manager.getActivity(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
                    if (onComplete != null) {
                        onComplete.run();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * onSaved follows a successful offline-path submit, onMarkedComplete follows the offline
     * fallback's completion, and onSaveInfoReceived follows background indexing after a
     * default-path success.
     */
    @Deprecated
    public interface FormCallback {
        void onSaved();
        void onMarkedComplete();
        void onSaveInfoReceived(SaveInfo saveInfo);
    }
}

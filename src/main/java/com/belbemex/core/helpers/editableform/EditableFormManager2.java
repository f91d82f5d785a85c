/*
 * Deprecated variant of EditableFormManager that stores a form's edits locally and indexes them
 * for offline use, and otherwise defers to the base manager. saveOffline updates or creates the
 * form's edited hub data and stamps its update time on the calling thread. It then builds the
 * offline index on a background task and shows a success toast only if indexing did not fail.
 * submitForm and executeSave log an error when asked to close after saving, yet still pass every
 * argument to the base class unchanged.
 */
package com.belbemex.core.helpers.editableform;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.ExecuteWorkflow;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionData;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import unnamed.OfflineFormIndexer;
import unnamed.ServiceLocator;

@Deprecated
public class EditableFormManager2 extends EditableFormManager {

    public EditableFormManager2(CoreBaseActivity baseActivity, String id, String name, Hub hubIn, HubData hubDataIn) {
        super(baseActivity, id, name, hubIn, hubDataIn);
    }

    /**
     * Saves form and detail data to offline storage
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void saveOffline(final List<DataValue> detailData, final Runnable afterSave) {
        // Updating the data
        if (form.editedHubData == null) {
            // With no earlier edits, a save-as-new workflow payload is built from the schema id,
            // auth token, patient contexts and detail values, and only its hub data is kept on the
            // form.
            WorkflowExecutionData offlineSaveTask = ExecuteWorkflow.createSaveAsNewTask(form.hubSchemaId, AuthSession.instance.getToken(), ServiceLocator.getInstance().getPatientContexts(), detailData, true);
            form.editedHubData = offlineSaveTask.getHubData();
        } else {
            // Existing edits have their values replaced by the new detail values rather than being
            // rebuilt.
            form.editedHubData.setValues(detailData);
        }
        // The update time is set before the task starts, so indexing reads a form that already
        // carries it.
        form.lastUpdateDate = new Date();


        // Indexing runs off the UI thread. The success toast shows in onPostExecute only when
        // indexing did not throw.
        BaseAsyncTask<Void, Void, Void> offlineSaveTask = new BaseAsyncTask<Void, Void, Void>(activity) {

            // Result of indexing, assigned on the background thread.
            SimpleFileDBIndex index;
            // Starts false and is set only when indexing throws IOException; onPostExecute reads
            // it to decide whether to show the toast.
            boolean failed;

            @Override
            protected Void doInBackgroundImpl(Void... params) {
                try {
                    // createOfflineIndex may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    index = OfflineFormIndexer.createOfflineIndex(getActivity(), form);
                } catch (IOException e) {
                    failed = true;
                    // The failure is printed and swallowed, so saveOffline itself returns
                    // normally; the only visible effect is the missing toast.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (!failed) {
                    Toast.makeText(getActivity(), ResourceIds.offline_download_success, Toast.LENGTH_SHORT).show();
                }

            }

        };

        // execute returns at once, so saveOffline returns before the index exists.
        offlineSaveTask.execute();

    }

    @Override
    public HubData submitForm(List<DataValue> detailData, boolean wasSavedCompletely, boolean closeAfterSave, final ApiTask.ResultCallback<WorkflowExecutionResult> callback) {
        if (closeAfterSave) {
            // The error is only logged; the base submit still runs with closeAfterSave true.
            LogUtil.error(this, "cannot save as draft using workflow");
        }
        return super.submitForm(detailData, wasSavedCompletely, closeAfterSave, callback);
    }



    @Override
    public HubData executeSave(List<DataValue> detailData, boolean wasSavedCompletely, boolean closeAfterSave, boolean askUser, final ApiTask.ResultCallback<WorkflowExecutionResult> callback) {
        // As in submitForm, logging does not stop the base save.
        if (closeAfterSave) {
            LogUtil.error(this, "cannot save as draft using workflow");
        }

        return super.executeSave(detailData, wasSavedCompletely, closeAfterSave, askUser, callback);
    }


}

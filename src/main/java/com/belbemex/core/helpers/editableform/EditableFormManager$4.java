package com.belbemex.core.helpers.editableform;


import com.belbemex.core.R;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.base.BaseEntity;
import com.belbemex.core.models.shared.TrackedDocument;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import unnamed.OfflineFormIndexer;

/**
 * Writes the form's offline index in the background, then submits the form online marked complete.
 */
class EditableFormManager$4 extends BaseAsyncTask<Void, Void, Void> {
    final EditableFormManager manager;
    final List dataValues;
    final Runnable onComplete;
    SimpleFileDBIndex dbIndex;

    EditableFormManager$4(EditableFormManager manager, LifecycleOwner owner, List dataValues, Runnable onComplete){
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
        // A missing etag counts as new, so the save creates a document rather than updating one.
        boolean isNew = hubData == null || hubData.getEtag() == null;
        // Runs on the UI thread after indexing. This callback replaces executeSave's default
        // handling, so manual merge and the offline fallback do not happen here.
        this.manager.submitForm(this.dataValues, isNew, true, new ApiTask.ResultCallback<WorkflowExecutionResult>() {
            @Override
            public void onSuccess(WorkflowExecutionResult result) {
                SaveResult status = result.getStatusCode();
                switch (status) {
                    case SUCCESSFUL:
                    case SUCCESSFULWITHAUTOMERGE:
                        try {
                            // The index is persisted only after the online save succeeds.
                            if(dbIndex != null){
                                OfflineFormIndexer.saveIndex(manager.getActivity(), dbIndex);
                            }

                            Toast.makeText(manager.getActivity(), R.string.online_save_completed, Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            LogUtil.logException(this, e);
                        }

                        // Only the first tracked document's etag and id are copied back.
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

                // Runs for every status, successful or not.
                manager.getActivity().markRecreatedInstances();

                // onComplete runs whether the save succeeded or not.
                if(onComplete != null)
                    onComplete.run();
            }

            @Override
            public boolean handleError(int code, String response, Exception e) {
                Toast.makeText(EditableFormManager$4.this.manager.getActivity(), R.string.please_try_again, 0).show();
                if (onComplete != null) {
                    Runnable runnable = onComplete;
                    runnable.run();
                }

                return true;
            }
        });
    }
}

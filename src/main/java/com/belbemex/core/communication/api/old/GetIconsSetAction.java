/*
 * Background task that asks the server about the icon set named in preferences and keeps the
 * cached icon file and its stored path in step. onPreExecute shows a progress dialog.
 * doInBackgroundImpl sends the current set name and acts on the response status, and onPostExecute
 * dismisses the dialog and notifies the optional delegate.
 */
package com.belbemex.core.communication.api.old;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.CacheFiles;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.threading.TaskCallback;
import com.belbemex.core.models.icon.IconUpdateResponse;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;

import com.google.common.primitives.Bytes;

import java.util.Arrays;
import java.util.HashMap;

import unnamed.AppPreferences;

public class GetIconsSetAction extends BaseAsyncTask<Void,Void,Void> {

    /**
     * Optional completion callback, read once in onPostExecute, so it must be set before the task
     * finishes.
     */
    public TaskCallback delegate = null;

    /**
     * Looked up at construction for whichever user id the auth session holds then.
     */
    private CommsBroker broker = ApiControlRegistry.getControl(AuthSession.instance.getCurrentUserId());

    private final AppPreferences prefHelper;

    public GetIconsSetAction(final CoreBaseActivity p_activity) {
        super(p_activity);

        prefHelper = new AppPreferences(p_activity);
    }

    /**
     * Status 0 path: records the cache path for the response's file name in preferences without
     * writing any file.
     */
    private void saveFileProperties(final IconUpdateResponse p_iconResponse) {
        final String updatedFileName  = p_iconResponse.getUpdatedFileName();

        String fileCachePath = null;

        fileCachePath = CacheFiles.getCacheFilePath(updatedFileName);
        this.prefHelper.saveIconFolder(updatedFileName, fileCachePath);
    }

    /**
     * Status 1 path: writes the returned bytes to the cache under the updated name, saves that
     * path, then deletes the cache file under the original name.
     */
    private void saveNewFile(final IconUpdateResponse p_iconResponse) {
        final String updatedFileName = p_iconResponse.getUpdatedFileName();

        if (p_iconResponse.getFileData() != null) {
            // The file data arrives as boxed numbers, and Guava's Bytes.toArray narrows each one
            // into a primitive byte array.
            final byte[] iconData = Bytes.toArray(Arrays.asList(p_iconResponse.getFileData()));
            String fileCachePath = null;

            try {
                fileCachePath = CacheFiles.writeCacheFile(updatedFileName, iconData);
                this.prefHelper.saveIconFolder(updatedFileName, fileCachePath);
            } catch (final NullPointerException p_nullException) {
                p_nullException.printStackTrace();
                return;
            }
        }

        // Also reached when no file data came back, in which case the original file is removed and
        // nothing is written in its place.
        CacheFiles.deleteCacheFile(p_iconResponse.getOriginalFileName());
    }

    @Override
    protected void onPreExecute() {
        final CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        if (activity != null) {
            activity.showProgressDialog("Getting icons information...", true);
        }
    }

    @Override
    protected Void doInBackgroundImpl(final Void... p_params) {
        IconUpdateResponse iconResponse = null;
        final HashMap<String, String> queryMap = new HashMap<>();

        queryMap.put("currentSetName", this.prefHelper.getIconFolderName());
        iconResponse = this.broker.getByPath("HubSchema", "GetIconSet", queryMap, IconUpdateResponse.class);

        if (iconResponse != null) {
            // A null response, or any status other than 0 or 1, leaves the cache and preferences
            // untouched.
            switch (iconResponse.getResponseStatus()) {
                case 0:
                    saveFileProperties(iconResponse);
                    break;
                case 1:
                    saveNewFile(iconResponse);
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        final CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        if (activity != null) {
            activity.dismissProgressDialog();
        }

        if (this.delegate != null) {
            this.delegate.onComplete();
        }
    }
}

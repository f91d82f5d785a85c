/*
 * Turns navigation requests into Intents for the patient-portal screens. The epilepsy-manager and
 * mood-recorder entry points first run UserRegistrationManager.loadOrFetchRegistration in a
 * BaseAsyncTask. In onPostExecute they open the requested screen when a registration exists, and
 * otherwise lead to EpilepsyRegistrationActivity. openInternal maps the action strings "epilepsy"
 * and "mood_recorder" onto those entry points, using the app's current activity. Patient-detail
 * and hub-assembly requests pick the modal or the normal detail activity from flags or from the
 * assembly layout, and login requests bring PatientTileActivity forward.
 */
package com.belbemex.patientportal.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.configuration.ActivityNavigator;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.BelbemexHubActivity;
import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;
import com.belbemex.patientportal.epilepsynet.mood.MoodRecorderActivity;
import com.belbemex.patientportal.epilepsynet.registration.EpilepsyRegistrationActivity;
import com.belbemex.patientportal.epilepsynet.registration.UserRegistrationManager;
import com.belbemex.patientportal.ui.PatientDetailModalActivity;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;

public class PatientActivityLauncher extends ActivityNavigator {

    private void startEpilepsyManager(Context context) {
        Intent intent = new Intent(context, EpilepsyManagerActivity.class);
        context.startActivity(intent);
    }

    final void startEpilepsyRegistration(Context context) {
        Intent intent = new Intent(context, EpilepsyRegistrationActivity.class);
        context.startActivity(intent);
    }

    final void startMoodRecorder(Context context) {
        Intent intent = new Intent(context, MoodRecorderActivity.class);
        context.startActivity(intent);
    }

    /**
     * The registration lookup runs in doInBackgroundImpl, and its Boolean decides in onPostExecute
     * between the manager screen (true) and registration (false).
     */
    public void openEpilepsyManager(final CoreBaseActivity activity) {
        new BaseAsyncTask<Void, Void, Boolean>(activity) {
            @Override
            protected Boolean doInBackgroundImpl(Void... params) {
                UserRegistrationManager registrationManager = new UserRegistrationManager(activity);
                boolean exists = registrationManager.loadOrFetchRegistration();
                return exists;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The base onPostExecute runs before any navigation.
                super.onPostExecute(success);
                if (success) {
                    startEpilepsyManager(activity);
                } else {
                    startEpilepsyRegistration(activity);
                }
            }
        }.execute();
    }

    /**
     * Follows the same lookup as openEpilepsyManager, but a missing registration shows a dialog
     * before registration opens.
     */
    public void openMoodRecorder(final CoreBaseActivity activity) {
        new BaseAsyncTask<Void, Void, Boolean>(activity) {
            @Override
            protected Boolean doInBackgroundImpl(Void... params) {
                UserRegistrationManager registrationManager = new UserRegistrationManager(activity);
                boolean exists = registrationManager.loadOrFetchRegistration();
                return exists;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    startMoodRecorder(activity);
                } else {
                    // The dialog cannot be cancelled, and OK has no listener of its own, so
                    // tapping OK only dismisses it. The dismiss listener then opens registration.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Registration")
                            .setMessage("Please finish the registration before submitting your mood report.")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    startEpilepsyRegistration(activity);
                                }
                            })
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }.execute();
    }

    @Override
    public void openPatientDetail(CorePortalBaseActivity activity, String instanceId, String assemblySchemaId, boolean clearTop, boolean isModal, boolean isMHMode) {
        // Example: isModal=false with isMHMode=true picks PatientDetailModalActivity. Only when
        // both are false does PatientDetailNormalActivity open.
        Intent intent = new Intent(activity, isModal || isMHMode ? PatientDetailModalActivity.class : PatientDetailNormalActivity.class);
        Bundle args = new Bundle();
        args.putString("instance_id", instanceId);
        args.putString("assembly_schema_id", assemblySchemaId);
        // The "message_hub" extra passes isMHMode on to the detail screen alongside the ids.
        args.putBoolean("message_hub", isMHMode);

        if (clearTop) {
            // setFlags replaces any flags on the Intent; it is set only when clearTop is true.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        intent.putExtras(args);
        // Request code 2021 lets the caller's onActivityResult recognise the result from the
        // detail screen.
        activity.startActivityForResult(intent, 2021);
    }

    @Override
    public void openInternal(String action) {
        // A switch on a null String throws NullPointerException, so action must be non-null.
        // Unknown actions are only logged.
        switch (action) {
            case "epilepsy":
                // The target activity comes from CoreApplication.getCurrentActivity, not from a
                // parameter.
                openEpilepsyManager(CoreApplication.getCurrentActivity());
                break;
            case "mood_recorder":
                openMoodRecorder(CoreApplication.getCurrentActivity());
                break;
            default:
                LogUtil.error(this, "unknown action: " + action);
        }
    }

    @Override
    public void openForm(CoreBaseActivity activity, EditableForm form, int requestCode) {
        // Edit forms always open in the normal detail activity, never the modal one.
        BelbemexHubActivity.launchEditForm(activity, form, requestCode, PatientDetailNormalActivity.class);
    }

    @Override
    public void openDefault(CoreBaseActivity activity) {
        // clearTop=true here means the login Intent carries refresh=true.
        showLogin(activity, true);
    }

    @Override
    public void showLogin(Activity activity, boolean clearTop) {
        Intent intent = new Intent(activity, PatientTileActivity.class);
        // These two flags are set whatever clearTop is. Example: clearTop=false still clears the
        // stack above PatientTileActivity but adds no "refresh" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (clearTop) {
            intent.putExtra("refresh", true);
        }

        activity.startActivity(intent);
    }

    @Override
    public void openHubAssembly(Context activity, HubAssembly assembly, boolean clearTop, boolean completed) {
        // A null assembly or null layout falls to the normal activity; only getIsModalView() true
        // picks the modal one.
        if (assembly != null && assembly.getLayout() != null && assembly.getLayout().getIsModalView()) {
            BelbemexHubActivity.launchHub(activity, assembly, clearTop, completed, PatientDetailModalActivity.class);
        }
        else {
            BelbemexHubActivity.launchHub(activity, assembly, clearTop, completed, PatientDetailNormalActivity.class);
        }
    }

}

/*
 * Abstract base for login screens that adds a Play Services SSL check, biometric prompts, device
 * verification and routing after login. onCreate reloads settings, shows any verification or
 * notification message passed in the intent, starts a background sync thread and observes the view
 * model. Each resume rechecks Play Services and rereads the offline working setting. An error
 * result from the view model opens a blocking dialog that either launches the recovery intent or
 * retries the check. A stored verification code is combined with a later helper activity result
 * and sent to the Admin endpoint; a failed verification clears the session.
 */
package com.belbemex.core.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.configuration.DefaultConfiguration;
import com.belbemex.core.configuration.SettingsActivity;
import com.belbemex.core.helpers.ActivityResultHelper;
import com.belbemex.core.helpers.BiometricUtilsKt;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.shared.SaveInfo;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.threads.BackgroundSyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.AppPreferences;
import unnamed.PlayServicesResult;
import unnamed.PlayServicesViewModel;

public abstract class CoreLoginActivity extends CoreBaseActivity {

    /**
     * Set by requireVerification and cleared when the helper result is a cancellation; passed to
     * DeviceVerification when a result arrives.
     */
    private String verificationCode;

    /**
     * Created in onCreate, and onResume reads the offline working flag from it, so it must exist
     * before the first resume.
     */
    protected AppPreferences biometricGate;

    /**
     * Kept so that a repeated error result does not stack a second dialog while one is already
     * showing.
     */
    private AlertDialog sslErrorDialog;
    private PlayServicesViewModel viewModel;

    /**
     * Set on pause and reset whenever a new prompt starts.
     */
    private boolean biometricCancelled = false;
    /**
     * Held so that onPause can cancel the confirmation if it is showing.
     */
    private AlertDialog confirmDialog;

    /**
     * Every result is logged, but only error results open the dialog.
     */
    private void handleAuthResult(PlayServicesResult result) {
        LogUtil.logJson(this, result);
        if (result instanceof PlayServicesResult.ErrorResult) {
            PlayServicesResult.ErrorResult error = (PlayServicesResult.ErrorResult) result;
            showSslError(error.getRecoveryIntent());
        }
    }

    private void startIntent(Intent data, DialogInterface dialog, int which) {
        startActivity(data);
    }

    private void retryAuth(DialogInterface dialog, int which) {
        viewModel.checkPlayServices();
    }

    /**
     * With a recovery intent the button launches it; without one it reruns the check, whose result
     * comes back through the observer.
     */
    private void showSslError(Intent data) {
        if (sslErrorDialog != null && sslErrorDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("The SSL Provider of your device is not supported. Please update your Google Play Service.")
                .setCancelable(false);

        // Once you finish updating play services, continue by clicking the button again.
        if (data != null) {
            builder.setPositiveButton("Update", (dialog, which) -> startIntent(data, dialog, which));
        } else {
            builder.setPositiveButton("Retry", (dialog, which) -> retryAuth(dialog, which));
        }

        sslErrorDialog = builder.create();
        sslErrorDialog.show();
    }

    private void startDeviceVerification(String result) {
        new DeviceVerification(this, result, verificationCode).execute();
    }

    /**
     * Fills the message into the confirm format resource. The dialog cannot be dismissed by the
     * user, so one callback runs on a button press; if onPause cancels the dialog, neither
     * callback runs.
     */
    protected void showConfirmDialog(String message, Runnable callback, Runnable cancelCallback) {
        String template = getResources().getString(ResourceIds.confirmMessageFormat);
        String confirm = String.format(template, message);
        confirmDialog = new AlertDialog.Builder(this)
                .setMessage(confirm)
                .setPositiveButton(ResourceIds.confirmLabel, (dialog, which) -> callback.run())
                .setNegativeButton(ResourceIds.cancelLabel, (dialog, which) -> cancelCallback.run())
                .setCancelable(false)
                .create();

        confirmDialog.show();
    }

    /**
     * Allows strong biometrics only and offers a cancel button; the callbacks run on the main
     * executor. When no biometric is available, only onUnavailable is called.
     */
    protected void authenticateBiometric(AuthCallback callback) {
        if (BiometricUtilsKt.isBiometricAvailable(this)) {
            biometricCancelled = false;
            Executor executor = ContextCompat.getMainExecutor(this);
            androidx.biometric.BiometricPrompt biometricPrompt = new androidx.biometric.BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);

                    if (biometricCancelled && errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                        // After the activity was paused, report a user cancel (10) as a plain cancel (5).
                        biometricCancelled = false;
                        errorCode = BiometricPrompt.ERROR_CANCELED;
                    }

                    callback.onError(errorCode, errString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // Called when biometric authentication is failed.
                    // In other words, usual biometric matching failed.
                    callback.onResult(false);
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // Called when biometric authentication is succeed
                    callback.onResult(true);
                }
            });
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getResources().getString(ResourceIds.biometricPromptTitle))
                    .setNegativeButtonText(getResources().getString(ResourceIds.cancelLabel))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build();

            biometricPrompt.authenticate(promptInfo);
        } else {
            callback.onUnavailable();
        }
    }

    /**
     * Receives the outcome of authenticateBiometric: unavailable, an error code with its message,
     * or a match result.
     */
    public interface AuthCallback {
        void onUnavailable();

        void onError(int errorCode, String s);

        void onResult(Boolean success);
    }

    /**
     * Force debug takes precedence over the loaded configuration; if neither applies, this method
     * does nothing.
     */
    public void navigateAfterLogin() {

        if (CoreApplication.getInstance().isForceDebug())
            startActivity(new Intent(this, SettingsActivity.class));
        else if (CoreApplication.getInstance().hasConfigurationLoaded()) {
            DefaultConfiguration.INSTANCE.applyToActivity(this);
        }
    }

    /**
     * Only stores the code and shows the message; verification runs when a helper activity result
     * arrives.
     */
    public void requireVerification(String verificationCode) {
        this.verificationCode = verificationCode;
        showErrorDialog("Device Verification", "This device is registered, but requires verification. Please visit Rapport server to verify your device.");
    }

    @Override
    protected void onDialogCancelled() {
        super.onDialogCancelled();

        // Cancelling a dialog on this screen also stops the background work.
        cancelBackgroundWork();
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        // Handles only request codes the helper recognises. A null parsed result counts as a
        // cancellation and discards the stored code.
        if (ActivityResultHelper.isRequestCode(request)) {
            String r = ActivityResultHelper.parseActivityResult(request, resultCode, data);
            if (r != null)
                startDeviceVerification(r);
            else {
                showErrorDialog("Device verification canceled", "QR code device verification cancelled");
                verificationCode = null;
            }

        } else {
            super.onActivityResult(request, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Settings are reloaded before super.onCreate, so the base class is created with the
        // current offline working setting.
        CoreApplication.getInstance().reloadSettings();
        super.onCreate(savedInstanceState);
        // Created after super.onCreate.
        biometricGate = new AppPreferences(this);

        Intent intent = getIntent();
        if (intent != null) {
            final String verificationCode = intent.getStringExtra("VERIFICATION_VALUE");
            final String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");

            if(verificationCode != null) requireVerification(verificationCode);
            else if (notificationMessage != null) showErrorDialog("Authorization issue", notificationMessage);

        }

        // clear stale cache files and sync in the background
        BackgroundSyncTask sync = new BackgroundSyncTask(this);
        // Runs on a plain thread that is not tied to this activity's lifecycle.
        new Thread(sync).start();

        viewModel = ViewModelProviders.of(this).get(PlayServicesViewModel.class);
        // LiveData delivers results only while the activity is at least started.
        viewModel.getResult().observe(this, result -> handleAuthResult(result));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any prompt error reported after this pause goes through the remapping in the error
        // callback.
        biometricCancelled = true;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the update screen runs the check again.
        viewModel.checkPlayServices();
        refreshOnResume();
        // Online mode is forced each time the screen comes back.
        getCurrentUserApi().setOfflineMode(false);

        // The offline working setting is read again from preferences on every resume, so a change
        // made elsewhere takes effect.
        CoreApplication.getInstance().offlineWorkingEnabled = biometricGate.isOfflineWorkingEnabled();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Zero means no colour is configured, which leaves the default background.
        int backgroundColor = getAppConfiguration().getAppBackgroundColour();
        if (backgroundColor != 0) {
            findViewById(android.R.id.content).setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Subclasses return true to hide the success dialog; the failure dialog always shows.
     */
    protected boolean isSuccessMessageSuppressed() {
        return false;
    }

    /**
     * Sends the Admin VerifyDevice call off the main thread and reports the outcome back on it.
     */
    private class DeviceVerification extends BaseAsyncTask<Void, Void, Boolean> {
        private final String deviceId;
        private final String code;

        DeviceVerification(LifecycleOwner owner, String code, String deviceId) {
            super(owner);
            this.code = code;
            this.deviceId = deviceId;
        }

        private String buildVerificationCode() {
            // For example, code ab and device id 12 give ab:12. The constructor receives the scan
            // result as code and the stored verification code as deviceId.
            return code + ":" + deviceId;
        }

        @Override
        protected Boolean doInBackgroundImpl(Void... Void) {
            CommsBroker commsBroker = getUserApi();
            HashMap<String, String> params = new HashMap<>();
            params.put("verificationCode", buildVerificationCode());
            SaveInfo result = commsBroker.getByPath("Admin", "VerifyDevice", params, SaveInfo.class);

            if (result != null) {
                // Only the two successful statuses return true; a null response or any other
                // status falls through to false.
                switch (result.getStatusCode()) {
                    case SUCCESSFUL:
                    case SUCCESSFULWITHAUTOMERGE:
                        return true;
                }
            }

            return false;
        }


        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A null result is treated as a failure.
            if (result != null && result) {
                if (!isSuccessMessageSuppressed())
                    showErrorDialog("Verification successful", "Device successfully registered. Please login again.");
            } else {
                showErrorDialog("Verification unsuccessful", "Device can not be verified. Please contact your network administrator for details.");
                // A failed verification ends the current session.
                AuthSession.instance.clearSession();
            }
        }
    }
}

/*
 * Login screen that finds the available sign-in providers, shows one button per provider, and runs
 * the chosen sign-in path until the portal opens. The NHS path shows an OAuth dialog whose token
 * comes back through the view model's LiveData. The aadb2c path starts a separate activity and
 * reads the token in onActivityResult. Both paths call completeLogin, which calls signOutAsync and
 * then fetchCompositeId, continueAfterCheck and routeLogin; these pick biometric checks, PIN setup
 * or entry, or launching the portal. The providerType field is set when each path starts and is
 * read later to tag the stored CompositeId and to pick the route. The screen also schedules a
 * periodic portal sync and shows a splash once per process.
 */
package com.belbemex.patientportal.ui;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.communication.ApiErrorHandler;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.api.security.GetAuthenticationProvidersForNetworkId;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.BiometricUtilsKt;
import com.belbemex.core.helpers.InstallationId;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.threading.DelayedTask;
import com.belbemex.core.helpers.ui.HeaderLayoutStyler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.authentication.AuthenticationProvider;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.threads.BackgroundSyncTask;
import com.belbemex.core.ui.CoreLoginActivity;
import com.belbemex.patientportal.communication.api.portal.GetCompositeId;
import com.belbemex.patientportal.communication.api.portal.IsPinSet;
import com.belbemex.patientportal.communication.api.portal.PortalApiWorker;
import com.belbemex.patientportal.configuration.PatientApp;
import com.belbemex.patientportal.configuration.PatientConfiguration;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.models.CompositeId;
import com.belbemex.patientportal.models.OAuth2Configurations;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.NhsTokenViewModel;

public class PatientLoginActivity extends CoreLoginActivity implements View.OnClickListener {

    private PatientPreferences loginSettings;
    private ImageButton nhsLoginButton;
    private Button loginButton;
    private Button helpButton;
    private LinearLayout loginButtonBase;
    private FrameLayout splashLayout;
    private ImageView logoView;
    private ImageView settingsView;
    /**
     * Provider fields are cached once the provider list has loaded; if either is non-null,
     * loadAuthProviders skips the network call.
     */
    private AuthenticationProvider aadb2cProvider;
    private AuthenticationProvider nhsProvider;
    /**
     * Set at the start of startNhsAuthorization or startSocialLoginFlow and read later by
     * routeLogin and fetchCompositeId, so it always reflects the most recently started path.
     */
    private CompositeId.ProviderType providerType;
    /**
     * The last OAuth dialog shown; it is dismissed once a token arrives or before a retry opens a
     * new one.
     */
    private OAuthLoginDialogFragment providerDialog;
    private NhsTokenViewModel loginViewModel;

    @Override
    public void onClick(View view) {
        if (view == nhsLoginButton) {
            startNhsLogin();
        } else if (view == loginButton) {
            startSocialLogin();
        } else if (view == settingsView) {
            // The settings icon reuses the inherited post-login navigation rather than opening a
            // separate screen.
            navigateAfterLogin();
        } else if (view == helpButton) {
            showHelpDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSettings = new PatientPreferences(this);

        setContentView(R.layout.activity_login);

        bindViews();
        new HeaderLayoutStyler(findViewById(R.id.flBackgroundBase)).applyStyle();

        // The settings icon shows only in force-debug mode or once configuration has loaded.
        settingsView.setVisibility(CoreApplication.getInstance().isForceDebug() || CoreApplication.getInstance().hasConfigurationLoaded() ? View.VISIBLE : View.GONE);
        loginButton.setOnClickListener(this);
        nhsLoginButton.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        int loginBtnBgColor = AppConfiguration.getInstance().getLoginButtonBackgroundColour();
        // A configured colour of 0 leaves the layout's own button tint in place; the text colour
        // is always applied.
        if (loginBtnBgColor != 0) {
            loginButton.setBackgroundTintList(ColorStateList.valueOf(loginBtnBgColor));
        }
        loginButton.setTextColor(AppConfiguration.getInstance().getLoginButtonTextColour());
        helpButton.setVisibility(View.GONE);

        // Set by startDirectLogin: the aadb2c login activity opens at once, before the user
        // presses any button.
        if (getIntent().getBooleanExtra("intent_direct_login", false)) {
            startLoginFlow();
        }

        loginViewModel = new ViewModelProvider(this).get(NhsTokenViewModel.class);
        // Tokens and errors produced by the NHS OAuth dialog reach this activity only through
        // these two observers.
        loginViewModel.getTokenData().observe(this, this::handleLoginToken);
        loginViewModel.getErrors().observe(this, this::showLoginError);

        // Schedule the periodic portal sync worker.
        schedulePortalSync();
    }

    /**
     * Retry dismisses any open provider dialog and restarts NHS authorization from the start;
     * Cancel just closes the alert.
     */
    private void showLoginError(Exception ex) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage("Unable to login:\n" + ex.getMessage())
                .setPositiveButton(R.string.retry, ((dialog, which) -> {
                    retryAfterError(dialog, which);
                }))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void handleLoginToken(String token) {
        if (token == null) {
            return;
        }

        loginViewModel.getTokenData().setValue(null);
        // The raw token is turned into bearer-header form, then the login runs with openPinEntry
        // and isNhs both true. This means a composite id is fetched and continueAfterCheck(true)
        // follows.
        String authToken = PatientLoginHelper.toBearerHeader(token);
        completeLogin(authToken, true, true);

        if (providerDialog != null) {
            providerDialog.dismiss();
        }
    }

    private void retryAfterError(DialogInterface dialog, int which) {
        if (providerDialog != null) {
            providerDialog.dismiss();
        }

        startNhsAuthorization();
    }

    private void startNhsLogin() {
        runWithSync(this::startNhsAuthorization);
    }

    private void startNhsAuthorization() {
        providerType = CompositeId.ProviderType.NHS;

        final CompositeId id = PatientLoginHelper.getCompositeId();
        // A stored NHS id is reused only when it exists, has the NHS provider type, and biometrics
        // are enabled in configuration, available on the device and enabled in preferences. If any
        // check fails, the full OAuth dialog is shown.
        if (id == null || id.getLoginProviderType() != providerType || !PatientConfiguration.getPatientInstance().isBiometricEnabled() ||
                !BiometricUtilsKt.isBiometricAvailable(this) || !loginSettings.isBiometricEnabled()) {
            final OAuth2Configurations oAuth2Config = new OAuth2Configurations(nhsProvider.getClientParameters().get("AuthorizeUrl"),
                    PatientConfiguration.getPatientInstance().getNhsRedirectUri());

            // The authorize URL comes from the provider's "AuthorizeUrl" client parameter; it and
            // the redirect URI are stored on the view model before the dialog is shown.
            loginViewModel.configurations = oAuth2Config;
            loginViewModel.nhsAuthProvider = nhsProvider;

            providerDialog = new OAuthLoginDialogFragment(loginSettings);
            providerDialog.show(getSupportFragmentManager(), null);
        } else {
            // Reuses the stored id through the portal token request, which skips the composite-id
            // fetch.
            loginWithPortalId(id.getValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button area, which completeLogin hides while a login is in progress.
        loginButtonBase.setVisibility(View.VISIBLE);
        hideKeyboard();

        // Band service and alarms start only when a band registration exists.
        if (BandController.hasRegistration(this)) {
            BandController.startBandService(this);
            BandController.scheduleUploadAlarm(this);
            BandController.scheduleMoodReportAlarm(this);
        }

        if (!NetworkHelper.isNetworkAvailable()) {
            showNoNetworkWarning();
        }
        // Runs on every resume; once a provider is cached this only updates button visibility.
        loadAuthProviders();
    }

    /**
     * Cancels background work, then runs a BackgroundSyncTask on a worker thread behind a loading
     * dialog. The network is checked again afterwards: if it is down, the continuation is dropped
     * and only the warning shows.
     */
    private void runWithSync(Runnable runAfterSync) {
        cancelBackgroundWork();
        new BaseAsyncTask<Void, Void, Void>(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            protected Void doInBackgroundImpl(Void... voids) {
                new BackgroundSyncTask(PatientLoginActivity.this).run();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgressDialog();
                if (!NetworkHelper.isNetworkAvailable()) {
                    showNoNetworkWarning();
                } else {
                    runAfterSync.run();
                }
            }
        }.execute();
    }

    private void showNoNetworkWarning() {
        // The warning text is the no-network message followed directly by the app label name.
        NetworkHelper.showDialog(this, getString(R.string.login_warning_no_network) + getString(R.string.app_label_name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: AADB2C login; 2001/2002: PIN create/validate
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                String token;
                // The parser must match the activity that launchAadb2cLogin started; both read the
                // same isNewOAuthEnabled flag.
                if (PatientConfiguration.getPatientInstance().isNewOAuthEnabled()) {
                    token = AADB2CLoginActivity.AuthResultParser.getIdToken(data);
                } else {
                    token = AADB2CWVLoginActivity.getIdToken(data);
                }
                handleAadb2cResult(token);
            }
        } else if ((requestCode == 2002 || requestCode == 2001) && resultCode == PinActivity.RESULT_PIN_ENTERED) {
            startLoginFlow();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleAadb2cResult(final String token) {
        LogUtil.debug(PatientLoginActivity.class, "AADB2C auth success");
        // The base URL from preferences is passed to initSession as its user id argument.
        final String userId = loginSettings.getBaseUrl();

        new BaseAsyncTask<Void, Void, Void>(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            protected Void doInBackgroundImpl(Void[] params) {
                // initSession runs on the worker thread and returns before onPostExecute requests
                // a token with the same value.
                AuthSession.instance.initSession(token, userId, InstallationId.getInstallationId(PatientLoginActivity.this), token);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgressDialog();
                // Passes userId "aadb2c", registeredUserId "B2C", the id token as secret, and true
                // for both flags. The flow therefore goes completeLogin, then GetCompositeId, then
                // continueAfterCheck(true).
                loginWithProvider("aadb2c", "B2C", token, true, true);
            }
        }.execute();
    }

    private void loginWithPortalId(String id) {
        // Sends the stored id with the fixed secret "PORTAL" and both flags false, so
        // completeLogin goes straight to continueAfterCheck(false).
        loginWithProvider("portal", id, "PORTAL", false, false);
    }

    private void showHelpDialog() {
        new HelpDialogFragment().show(getSupportFragmentManager(), "need dialog");
    }

    /**
     * Shared entry point for direct login, PIN results, the Re-login button and a social login
     * without a stored id.
     */
    private void startLoginFlow() {
        launchAadb2cLogin();
    }

    private void launchAadb2cLogin() {
        final Intent intent;

        if (PatientConfiguration.getPatientInstance().isNewOAuthEnabled()) {
            intent = new Intent(this, AADB2CLoginActivity.class);
        } else {
            intent = new Intent(this, AADB2CWVLoginActivity.class);
        }

        // Request code 1001 routes the result to the token branch of onActivityResult.
        startActivityForResult(intent, 1001);
    }

    private void openPinSetup() {
        PinActivity.launchCreate(this, 2001, buildPinParams());
    }

    /**
     * The holder gives PinActivity the logo view; both the create and validate launches use it.
     */
    private PinActivity.TransitionHolder buildPinParams() {
        PinActivity.TransitionHolder holder = new PinActivity.TransitionHolder();
        holder.view = logoView;
        return holder;
    }

    private void openPinEntry() {
        PinActivity.launchValidate(this, 2002, buildPinParams());
    }

    /**
     * If any of the three biometric checks fails, proceedLogin runs directly. On biometric success
     * the portal launches without a PIN.
     */
    private void verifyAndLogin(boolean refresh) {
        if (!PatientConfiguration.getPatientInstance().isBiometricEnabled() || !BiometricUtilsKt.isBiometricAvailable(this) || !loginSettings.isBiometricEnabled()) {
            proceedLogin(refresh);
        } else {
            authenticateBiometric(new AuthCallback() {
                @Override
                public void onResult(Boolean isSuccess) {
                    if (isSuccess) {
                        PortalLauncher.launchPortal(PatientLoginActivity.this);
                    }
                }

                @Override
                public void onError(int errorCode, String errString) {
                    // BiometricPrompt codes: 10 user cancelled, 13 negative button, 5 cancelled
                    if (errorCode == 10 || errorCode == 13) {
                        loginSettings.setBiometricEnabled(false);
                    } else if (errorCode == 5) {
                        return;
                    }
                    proceedLogin(refresh);
                }

                @Override
                public void onUnavailable() {
                    proceedLogin(refresh);
                }
            });
        }
    }

    /**
     * refresh=true clears the stored patient and restarts NHS authorization; refresh=false opens
     * PIN entry (request 2002).
     */
    private void proceedLogin(boolean refresh) {
        if (refresh) {
            PatientLoginHelper.clearPatient();
            loginButtonBase.setVisibility(View.VISIBLE);
            startNhsAuthorization();
        } else {
            openPinEntry();
        }
    }

    private void schedulePortalSync() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        
        // Runs every 8 hours only while a network is connected. Failed runs are retried with
        // exponential backoff starting at 10000 ms, so 10 s, then 20 s, then 40 s.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(PortalApiWorker.class, 8, TimeUnit.HOURS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        // Unique work is keyed on the worker class name with KEEP, so calling this on every
        // onCreate leaves an existing schedule and its timing untouched.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                PortalApiWorker.class.getName(),
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest);
    }

    private void hideSplash() {
        // Clears the background as well as the children, so an animated splash drawable is dropped
        // too.
        splashLayout.setBackground(null);
        splashLayout.removeAllViews();
        splashLayout.setVisibility(View.GONE);
    }

    /**
     * With biometrics enabled and available and openPinEntry true, the biometric preference is
     * cleared and a confirm dialog offers forceNhsLogin or nhsLoginWithoutReset. With openPinEntry
     * false, the stored preference decides. Without biometrics, routing uses false and the given
     * flag.
     */
    private void continueAfterCheck(boolean openPinEntry) {
        if (PatientConfiguration.getPatientInstance().isBiometricEnabled() && BiometricUtilsKt.isBiometricAvailable(this)) {
            if (openPinEntry) {
                loginSettings.setBiometricEnabled(false);
                showConfirmDialog(getResources().getString(getApplicationInfo().labelRes), () -> forceNhsLogin(), () -> nhsLoginWithoutReset());
            } else {
                routeLogin(loginSettings.isBiometricEnabled(), false);
            }
        } else {
            routeLogin(false, openPinEntry);
        }
    }

    private void forceNhsLogin() {
        routeLogin(true, true);
    }

    private void nhsLoginWithoutReset() {
        routeLogin(false, true);
    }

    /**
     * The first argument is written straight to the biometric preference, so forceNhsLogin turns
     * biometrics back on. On the NHS path with openPinEntry false, true leads to
     * verifyAndLogin(true) and false restarts NHS authorization. Example: an NHS OAuth token with
     * no biometrics gives routeLogin(false, true), which launches the portal.
     */
    private void routeLogin(boolean biometricReset, boolean openPinEntry) {
        loginSettings.setBiometricEnabled(biometricReset);
        if (providerType == CompositeId.ProviderType.NHS) {
            if (openPinEntry) {
                PortalLauncher.launchPortal(this);
            } else {
                if (biometricReset) {
                    verifyAndLogin(true);
                } else {
                    proceedLogin(true);
                }
            }
        } else {
            // Any provider type other than NHS, currently social, goes through the server-side PIN
            // check.
            checkPinAndRoute(openPinEntry);
        }
    }

    private void checkPinAndRoute(boolean startWithPinEntry) {
        // If a PIN is set, it routes to PIN entry or to a biometric check; if no PIN is set, it
        // opens PIN setup. On error, the failure dialog's Retry repeats this same check with the
        // same flag.
        new IsPinSet().callAsync(this, new ApiTask.ResultCallback<IsPinSet.IsPinSetResult>() {
            @Override
            public boolean handleError(int statusCode, String responseBody, Exception error) {
                loginButtonBase.setVisibility(View.VISIBLE);
                showLoginFailure(statusCode, responseBody, error, (() -> checkPinAgain(startWithPinEntry)));
                return true;
            }

            private void checkPinAgain(boolean startWithPinEntry) {
                checkPinAndRoute(startWithPinEntry);
            }

            @Override
            public void onSuccess(IsPinSet.IsPinSetResult data) {
                final boolean pinIsSet = data.isPinSet;
                LogUtil.logJson(PatientLoginActivity.class, data);
                if (pinIsSet) {
                    if (startWithPinEntry) {
                        openPinEntry();
                    } else {
                        // Because verifyAndLogin gets false, a skipped or failed biometric check
                        // falls back to PIN entry rather than to NHS reauthorization.
                        verifyAndLogin(false);
                    }
                } else {
                    openPinSetup();
                }
            }
        });
    }

    private void startSocialLogin() {
        runWithSync(this::startSocialLoginFlow);
    }

    private void startSocialLoginFlow() {
        // Social login reuses a stored social id; otherwise it runs the aadb2c activity login.
        providerType = CompositeId.ProviderType.SOCIAL;

        final CompositeId id = PatientLoginHelper.getCompositeId();
        if (id == null || id.getLoginProviderType() != providerType) {
            startLoginFlow();
        } else {
            loginWithPortalId(id.getValue());
        }
    }

    private void loginWithProvider(final String userId, final String registeredUserId, String secret, final boolean openPinEntry, final boolean isNhs) {
        // Retry from the failure dialog replays the request with exactly the same five arguments.
        PatientLoginHelper.requestTokenAsync(this, userId, registeredUserId, secret, new ApiTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                completeLogin(data, openPinEntry, isNhs);
            }

            private void retryLogin(final String userId, final String registeredUserId, String secret, final boolean openPinEntry, final boolean isNhs) {
                loginWithProvider(userId, registeredUserId, secret, openPinEntry, isNhs);
            }

            @Override
            public boolean handleError(final int statusCode, final String message, Exception error) {
                // Shows the buttons again, which completeLogin may have hidden, so the user can
                // pick another path.
                loginButtonBase.setVisibility(View.VISIBLE);
                showLoginFailure(statusCode, message, error, (() -> retryLogin(userId, registeredUserId, secret, openPinEntry, isNhs)));
                return true;
            }
        });
    }

    private void completeLogin(String data, final boolean openPinEntry, boolean isNhs) {
        // Hides the buttons until the login finishes or the user touches the screen;
        // dispatchTouchEvent and onDialogCancelled show them again.
        loginButtonBase.setVisibility(View.GONE);

        // signOutAsync receives the new token, and the composite-id step runs only from its
        // callback.
        PatientLoginHelper.signOutAsync(this, data, () -> {
            fetchCompositeId(openPinEntry, isNhs);
        });
    }

    private void fetchCompositeId(final boolean openPinEntry, boolean isNhs) {
        if (openPinEntry) {
            // The fetched id is stored as the selected patient with the current providerType, so a
            // later NHS or social start can find it.
            new GetCompositeId().callAsync(this, new ApiTask.ResultCallback<GetCompositeId.GetCompositeIdResult>() {
                @Override
                public boolean handleError(int statusCode, String responseBody, Exception error) {
                    // On error the stored patient is cleared and false is returned, while the
                    // other handlers in this class return true.
                    PatientLoginHelper.clearPatient();

                    loginButtonBase.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public void onSuccess(GetCompositeId.GetCompositeIdResult data) {
                    PatientLoginHelper.setSelectedPatient(new CompositeId(data.compositeId, providerType));
                    continueAfterCheck(isNhs);
                }
            });
        } else {
            continueAfterCheck(isNhs);
        }
    }

    /**
     * Builds a generic message, replaced by a device-verification message for status 403. Re-login
     * (negative) clears the patient and restarts aadb2c login, Retry (neutral) runs the callback,
     * and Cancel (positive) only closes the dialog.
     */
    protected void showLoginFailure(final int statusCode, final String message, final Exception cause, final Runnable retry) {
        LogUtil.errorWithThrowable(PatientLoginActivity.class, "onFail: " + message, cause);

        String realMessage = "Cannot access the record of the current user. " +
                "You will need to perform a fresh login into myCareCentric.";
        String formattedMessage = ApiErrorHandler.buildErrorMessage(statusCode, realMessage, null);

        // For 403: Device not verified
        if (statusCode == 403) {
            realMessage = "You device is not verified. Please contact the administrator to verify your device.";
            formattedMessage = ApiErrorHandler.buildErrorMessage(statusCode, realMessage, null);
        }

        // One listener serves both buttons; handleErrorDialogChoice tells them apart by the which
        // code.
        DialogInterface.OnClickListener clickListener = (dialog, which) -> handleErrorDialogChoice(retry, dialog, which);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle("Warning").setMessage(formattedMessage);
        alertDialogBuilder.setNegativeButton("Re-login", clickListener);
        alertDialogBuilder.setNeutralButton("Retry", clickListener);

        alertDialogBuilder.setPositiveButton("Cancel", null).create().show();
    }

    private void handleErrorDialogChoice(final Runnable retry, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: // Re-login
                PatientLoginHelper.clearPatient();
                startLoginFlow();
                break;
            case DialogInterface.BUTTON_NEUTRAL: // Retry
                retry.run();
                break;
            default:
                break;
        }
    }

    private void loadAuthProviders() {
        boolean canNhs = nhsProvider != null;
        boolean canAadb2c = aadb2cProvider != null;

        // Fetches providers only when neither is cached. The request skips authentication and uses
        // the user broker with client type "Patient".
        if (!canNhs && !canAadb2c) {
            final ApiTask<List<AuthenticationProvider>> getIdentityProviders = new GetAuthenticationProvidersForNetworkId(loginSettings.getNetworkId());
            final CommsBroker userApi = getUserApi();

            userApi.setClientType("Patient");
            getIdentityProviders.setCustomBroker(userApi);
            getIdentityProviders.getApiControl().requiresAuth = false;

            getIdentityProviders.callAsync(this, new ApiTask.ResultCallback<List<AuthenticationProvider>>() {
                @Override
                public boolean handleError(int statusCode, String responseBody, Exception error) {
                    showProviderError();
                    return true;
                }

                @Override
                public void onSuccess(List<AuthenticationProvider> data) {
                    // Types other than "nhslogin" and "aadb2c" are ignored, and a later entry of
                    // the same type replaces an earlier one. For example, [nhslogin, aadb2c] shows
                    // both buttons, while an empty list hides both and shows the error.
                    for (final AuthenticationProvider p : data) {
                        if ("nhslogin".equals(p.getType())) {
                            nhsProvider = p;
                            continue;
                        }
                        if ("aadb2c".equals(p.getType())) {
                            aadb2cProvider = p;
                        }
                    }

                    final boolean canNhs = nhsProvider != null;
                    final boolean canAadb2c = aadb2cProvider != null;

                    nhsLoginButton.setVisibility(canNhs ? View.VISIBLE : View.GONE);
                    loginButton.setVisibility(canAadb2c ? View.VISIBLE : View.GONE);
                    if (!canNhs && !canAadb2c) {
                        showProviderError();
                    }
                }
            });
        } else {
            nhsLoginButton.setVisibility(canNhs ? View.VISIBLE : View.GONE);
            loginButton.setVisibility(canAadb2c ? View.VISIBLE : View.GONE);
        }
    }

    private void showProviderError() {
        // The error dialog cannot be dismissed; its only button reloads the providers, so the user
        // stays here until a load succeeds.
        new AlertDialog.Builder(this).setTitle(R.string.error)
                .setMessage(R.string.login_mode_error)
                .setPositiveButton(R.string.retry, (dialog, which) -> retryProviderLoad(dialog, which))
                .setCancelable(false)
                .show();
    }

    private void retryProviderLoad(DialogInterface dialog, int which) {
        loadAuthProviders();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch brings back the button area hidden by completeLogin, before normal dispatch.
        loginButtonBase.setVisibility(View.VISIBLE);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDialogCancelled() {
        super.onDialogCancelled();
        // Cancelling the inherited loading dialog shows the buttons again as well.
        loginButtonBase.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        loginButtonBase = findViewById(R.id.llLoginBtnBase);
        splashLayout = findViewById(R.id.flSplash);
        logoView = findViewById(R.id.ivLogo);
        settingsView = findViewById(R.id.ivSettings);
        loginButton = findViewById(R.id.btnLogin);
        nhsLoginButton = findViewById(R.id.btnNhsLogin);
        helpButton = findViewById(R.id.btnHelp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showSplashScreen();
    }

    private void showSplashScreen() {
        // The static flag is set before any work, so the splash shows once per process even if the
        // activity is recreated.
        if (!PatientApp.loaded) {
            PatientApp.loaded = true;
            final String useLayoutSplash = getString(R.string.has_splash);
            // Unless the has_splash resource is "true", a static logo is centred at one third of
            // the screen width; a 1080-pixel-wide screen gives a 360-pixel logo.
            if (!"true".equals(useLayoutSplash)) {
                splashLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Both layout listeners remove themselves first, so each runs only on the
                        // first layout pass, when sizes are known.
                        splashLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Point screenSize = ViewUtils.getScreenSize(PatientLoginActivity.this);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenSize.x / 3,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;

                        ImageView imageView = new ImageView(PatientLoginActivity.this);
                        imageView.setImageResource(R.drawable.login_logo);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setAdjustViewBounds(true);

                        splashLayout.setLayoutTransition(new LayoutTransition());
                        ((ViewGroup) splashLayout.getParent()).setLayoutTransition(new LayoutTransition());
                        splashLayout.addView(imageView, layoutParams);
                        int bgColor = AppConfiguration.getInstance().getLoginBackgroundColour();
                        splashLayout.setBackgroundColor(bgColor);
                        splashLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                splashLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                splashLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        splashLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        try {
                            splashLayout.setVisibility(View.VISIBLE);
                            int width = splashLayout.getWidth();
                            int height = splashLayout.getHeight();

                            // If the splash has no size yet, the parent's size is used, then the
                            // screen's. The result is capped at 600x900; a 1080x2340 screen gives
                            // 600x900.
                            if ((width == 0) || (height == 0)) {
                                final View parent = (View) splashLayout.getParent();
                                width = parent.getWidth();
                                height = parent.getHeight();
                            }

                            if ((width == 0) || (height == 0)) {
                                Point screen = ViewUtils.getScreenSize(PatientLoginActivity.this);
                                width = screen.x;
                                height = screen.y;
                            }

                            if (width > 600) {
                                width = 600;
                            }
                            if (height > 900) {
                                height = 900;
                            }

                            final AnimatedLogoDrawable logoDrawable = new AnimatedLogoDrawable(PatientLoginActivity.this,
                                    width, height, 5000, 60);
                            splashLayout.setBackground(logoDrawable);
                            logoDrawable.startAnimation();
                        } catch (final Throwable ex) {
                            // Any failure building or starting the animation hides the splash
                            // instead of crashing.
                            LogUtil.logException(this, ex);
                            splashLayout.setBackground(null);
                            splashLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Both splash variants are removed after 5000 ms, whichever branch ran.
            DelayedTask.schedule(5000, () -> hideSplash());
        }
    }

    /**
     * Opens this screen with the direct-login extra, so onCreate launches the aadb2c login at
     * once.
     */
    public static void startDirectLogin(final Activity from) {
        final Intent intent = new Intent(from, PatientLoginActivity.class);
        intent.putExtra("intent_direct_login", true);
        from.startActivity(intent);
    }
}

/*
 * Wires the patient portal's collaborators into CoreApplication: navigator, theme settings, appbar
 * decoration and style, session-timeout monitor, API error handler and drawer menu.
 * getActivityNavigator and getThemeProvider return a new object on every call. The other
 * collaborator getters create their object once, on first call, and return it afterwards.
 * isStandalone performs a proxy-token sign-in for the stored composite id and reports whether
 * access validates as verified.
 */
package com.belbemex.patientportal.configuration;

import android.app.Activity;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.communication.ApiCallErrorHandler;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.configuration.ActivityNavigator;
import com.belbemex.core.configuration.AppbarProvider;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.configuration.HubNavigationPresenter;
import com.belbemex.core.configuration.SessionTimeoutMonitor;
import com.belbemex.core.configuration.SettingsProvider;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.BuildConfig;
import com.belbemex.patientportal.helpers.PatientAppbarDecorationHelper;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.models.CompositeId;
import com.belbemex.patientportal.ui.AADB2CLoginActivity;
import com.belbemex.patientportal.ui.AADB2CWVLoginActivity;
import com.belbemex.patientportal.ui.PinActivity;

import unnamed.AuthRetryHandler;

public class PatientApp extends CoreApplication {

    public static boolean loaded;

    private ApiCallErrorHandler commProvider;
    private PatientAppbarDecorationHelper appbarHelper;
    private PatientAppbarStyle appbarStyle;
    private PatientActivityResultHandler resultHandler;
    private DrawerMenu appSettings;

    @Override
    public String getAppName() {
        return getResources().getString(R.string.account_type);
    }

    @Override
    public ActivityNavigator getActivityNavigator() {
        // A fresh launcher is built on every call, not cached.
        return new PatientActivityLauncher();
    }

    @Override
    public SettingsProvider getThemeProvider() {
        // A new provider also means its ScreenSettings, including the alert and device flags, are
        // rebuilt on each call.
        return new PatientSettingsProvider();
    }

    @Override
    public UserRole getUserRole() {
        return UserRole.PATIENT;
    }

    @Override
    public AppbarDecorationHelper getAppbarDecoration() {
        // Created on first call and then reused; unlike getSettingsProvider, this getter is not
        // synchronized.
        if (appbarHelper == null) {
            appbarHelper = new PatientAppbarDecorationHelper();
        }
        return appbarHelper;
    }

    @Override
    protected AppbarProvider getAppbarProvider() {
        if (appbarStyle == null) {
            appbarStyle = new PatientAppbarStyle(this);
        }
        return appbarStyle;
    }

    @Override
    public SessionTimeoutMonitor createActivityTracker() {
        if (resultHandler == null) {
            resultHandler = new PatientActivityResultHandler(this);
        }
        return resultHandler;
    }

    @Override
    public ApiCallErrorHandler getCommsConfig() {
        if (commProvider == null) {
            commProvider = new AuthRetryHandler();
        }
        return commProvider;
    }

    @Override
    public synchronized HubNavigationPresenter getSettingsProvider() {
        if (appSettings == null) {
            appSettings = new DrawerMenu();
        }
        return appSettings;
    }

    @Override
    public boolean isLoginActivity(Class<? extends Activity> activityClass) {
        // The two AADB2C login screens and PinActivity count as login screens, in addition to any
        // the base class recognises.
        return activityClass == AADB2CWVLoginActivity.class || activityClass == AADB2CLoginActivity.class || activityClass == PinActivity.class || super.isLoginActivity(activityClass);
    }


    /**
     * Returns false when there is no current activity or no stored composite id. Otherwise it
     * clears the broker's authorization string, fetches a proxy token for "portal"/"PORTAL" with
     * the id's value, passes that token to the broker, and then validates access.
     */
    @Override
    public boolean isStandalone() {
        CoreBaseActivity act = CoreApplication.getCurrentActivity();

        if (act == null)
            return false;

        CompositeId id = PatientLoginHelper.getCompositeId();

        if (id == null) {
            return false;
        }

        CommsBroker broker = act.getCurrentUserApi();
        broker.setAuthorizationString("");

        PatientLoginHelper.notifyBroker(PatientLoginHelper.fetchProxyToken(act, "portal", id.getValue(), "PORTAL"), broker);

        PatientLoginHelper.AccessStatus accessSatus = PatientLoginHelper.validateAccess();
        // Only VALID_VERIFIED yields true; every other AccessStatus yields false.
        return accessSatus == PatientLoginHelper.AccessStatus.VALID_VERIFIED;
    }

    @Override
    public String getAppVersion() {
        // The version string shown to users comes from the generated BuildConfig.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isDevBuild() {
        return false;
    }

    @Override
    public boolean isForceDebug() {
        return false;
    }
}

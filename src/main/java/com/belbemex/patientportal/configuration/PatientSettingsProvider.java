/*
 * Supplies a fixed ScreenSettings for each screen state: default, network, empty, offline, offline
 * mode, biometric and PIN. Each is built once per provider with an instance initialiser that
 * switches off specific menu options, and each getter returns that same object.
 */
package com.belbemex.patientportal.configuration;

import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.configuration.ScreenSettings;
import com.belbemex.core.configuration.SettingsProvider;
import unnamed.AppPreferences;

public class PatientSettingsProvider extends SettingsProvider {
    /**
     * Each "new ScreenSettings() {{ }}" is an anonymous subclass whose initialiser overrides only
     * the flags named inside it; the others keep ScreenSettings' defaults.
     */
    private ScreenSettings defaultSettings = new ScreenSettings() {{
        showSearch = false;
        showMessages = false;
        showHelp = false;
        // The alert flag is read from configuration once, when this provider is constructed.
        showAlerts = AppConfiguration.getInstance().isRapportMobilePatientAlertsEnabled();
        showFeedback = false;
        // Device settings appear only when the stored device type equals this exact string.
        showDeviceSettings = "android_601_905".equals(new AppPreferences(CoreApplication.getAppContext()).getDeviceType());
    }};

    private ScreenSettings pinSettings = new ScreenSettings() {{
            showHome = false;
    }};

    private ScreenSettings biometricSettings = new ScreenSettings() {{
            showHome = false;
    }};

    private ScreenSettings offlineSettings = new ScreenSettings() {{
        showHome = false;
        showLogout = false;
    }};

    /**
     * Has no overrides, so every flag keeps its ScreenSettings default.
     */
    private ScreenSettings emptySettings = new ScreenSettings() {};

    private ScreenSettings networkSettings = new ScreenSettings() {{
            showSync = false;
            showSearch = false;
            showHelp = false;
            showAlerts = false;
    }};

    /**
     * Unlike offlineSettings, which hides only home and logout, this hides home, messages, sync,
     * search, help and alerts but leaves logout as its default.
     */
    private ScreenSettings offlineMode = new ScreenSettings() {{
        showHome = false;
        showMessages = false;
        showSync = false;
        showSearch = false;
        showHelp = false;
        showAlerts = false;
    }};

    @Override
    public ScreenSettings getDefaultSettings() {
        return defaultSettings;
    }

    @Override
    public ScreenSettings getNetworkSettings() {
        return networkSettings;
    }

    @Override
    public ScreenSettings getEmptySettings() {
        return emptySettings;
    }

    @Override
    public ScreenSettings getOfflineModeSettings() {
        return offlineMode;
    }

    @Override
    public ScreenSettings getOfflineSettings() {
        return offlineSettings;
    }

    @Override
    public ScreenSettings getBiometricSettings() {
        return biometricSettings;
    }

    @Override
    public ScreenSettings getPinSettings() {
        return pinSettings;
    }
}

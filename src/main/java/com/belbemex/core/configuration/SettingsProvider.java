package com.belbemex.core.configuration;

/**
 * The app's theme layers together with the menu entries each app state offers (default, network,
 * empty, offline mode, offline, biometric and PIN screens).
 */
public abstract class SettingsProvider extends ThemeProvider {
    public abstract ScreenSettings getDefaultSettings();

    public abstract ScreenSettings getNetworkSettings();

    public abstract ScreenSettings getEmptySettings();

    public abstract ScreenSettings getOfflineModeSettings();

    public abstract ScreenSettings getOfflineSettings();

    public abstract ScreenSettings getBiometricSettings();

    public abstract ScreenSettings getPinSettings();
}

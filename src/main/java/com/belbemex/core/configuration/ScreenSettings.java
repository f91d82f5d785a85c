package com.belbemex.core.configuration;

/**
 * Which menu entries a screen offers in one app state. Everything is offered unless a state's
 * settings switch it off.
 */
public class ScreenSettings {
    public boolean showHome = true;
    public boolean showLogout = true;
    public boolean showSync = true;
    public boolean showSearch = true;
    public boolean showMessages = true;
    public boolean showHelp = true;
    public boolean showAlerts = true;
    public boolean showFeedback = true;
    public boolean showDeviceSettings = true;
}

package com.belbemex.core.configuration;

/**
 * The theme layers CoreApplication.getThemeFor merges for a screen's state: the base layer, then
 * debug or release, offline, hub, overlay and browser. Each layer here leaves every option on; an
 * app overrides the layers whose state hides something.
 */
public class ThemeProvider {
    public ThemeOptions baseTheme() {
        return new ThemeOptions();
    }

    public ThemeOptions debugTheme() {
        return new ThemeOptions();
    }

    public ThemeOptions releaseTheme() {
        return new ThemeOptions();
    }

    public ThemeOptions offlineTheme() {
        return new ThemeOptions();
    }

    public ThemeOptions hubTheme() {
        return new ThemeOptions();
    }

    public ThemeOptions overlayTheme() {
        return new ThemeOptions();
    }

    public ThemeOptions browserTheme() {
        return new ThemeOptions();
    }
}

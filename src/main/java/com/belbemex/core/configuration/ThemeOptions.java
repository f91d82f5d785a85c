package com.belbemex.core.configuration;

/**
 * Which parts of the screen chrome a screen shows. Every option starts switched on; a theme layer
 * switches off what its state hides, and CoreApplication.getThemeFor merges the layers.
 */
public class ThemeOptions {
    public boolean showAppbar = true;
    public boolean showBack = true;
}

/*
 * Supplies the appbar definitions that CoreApplication.getAppbarDefinition layers: base always,
 * secondary in offline mode, default in browser mode.
 */
package com.belbemex.core.configuration;

import com.belbemex.core.helpers.ui.AppbarDecorationHelper;

public abstract class AppbarProvider {
    private AppbarDecorationHelper.AppbarDefinition defaultAppbar;

    public AppbarDecorationHelper.AppbarDefinition getDefaultAppbar() {
        return defaultAppbar;
    }

    public abstract AppbarDecorationHelper.AppbarDefinition getBaseAppbar();
    public abstract AppbarDecorationHelper.AppbarDefinition getSecondaryAppbar();
}

/*
 * Grid container that applies optional layout params at construction. It forwards each
 * configuration change it receives to one registered listener, after the base class has handled
 * it.
 */
package com.belbemex.core.views.containers.gridlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import unnamed.ConfigurationChangeListener;

/**
 * UILayout used for normal grids.
 */
@SuppressLint("ViewConstructor")
public class UIGridLayout extends GridLinearView {

    private ConfigurationChangeListener configurationListener;

    public UIGridLayout(Context context, ViewGroup.LayoutParams params) {
        super(context);
        // Null params leave whatever layout params the parent assigns when the view is added.
        if (params != null) {
            setLayoutParams(params);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a registered listener, only the base class handles the change.
        if (configurationListener != null)
            configurationListener.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the listener that is notified of configuration changes.
     *
     * @param configurationListener listener for configuration changes
     */
    public void setOnConfigurationChangedListener (ConfigurationChangeListener configurationListener){
        // Only one listener is kept; a new call replaces it, and null stops forwarding.
        this.configurationListener = configurationListener;
    }

}

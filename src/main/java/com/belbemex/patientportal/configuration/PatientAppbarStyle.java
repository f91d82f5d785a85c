/*
 * Builds two appbar colour sets from the patient configuration: an online set returned by
 * getBaseAppbar and an offline set returned by getSecondaryAppbar. Each configured colour string
 * is parsed, and a string that fails to parse is replaced by a resource colour. The offline set
 * starts as a deep copy of the online set, so it keeps the nav-drawer header colour, and then gets
 * its own bar and status colours and white text.
 */
package com.belbemex.patientportal.configuration;

import android.content.Context;
import android.graphics.Color;

import com.graphnethealth.mygmphr.R;
import com.rits.cloning.Cloner;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.AppbarProvider;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;

class PatientAppbarStyle extends AppbarProvider {

    private AppbarDecorationHelper.AppbarDefinition onlineDefinition;
    private AppbarDecorationHelper.AppbarDefinition offlineDefinition;

    PatientAppbarStyle(Context context) {
        AppConfiguration appConfig = PatientConfiguration.getPatientInstance();
        if (onlineDefinition == null) {
            onlineDefinition = new AppbarDecorationHelper.AppbarDefinition();
            onlineDefinition.appBarColour = parseColour(context, appConfig.getActionBarBackground(), R.color.actionBarBackground);
            onlineDefinition.statusBarColour = parseColour(context, appConfig.getStatusBarColour(), R.color.statusBarColour);
            // This value is copied as given, without parseColour, so it has no resource fallback.
            onlineDefinition.navDrawerHeaderColour = appConfig.getNavDrawerHeaderColour();

            onlineDefinition.appBarTextColour = parseColour(context, appConfig.getActionBarTextColour(), R.color.core_white);
        }

        if (offlineDefinition == null) {
            // A deep clone keeps the offline edits below from changing the online definition's
            // values.
            offlineDefinition = Cloner.standard().deepClone(onlineDefinition);
            offlineDefinition.appBarColour = parseColour(context, appConfig.getActionBarBackgroundOffline(), R.color.actionBarBackgroundOffline);
            offlineDefinition.statusBarColour = parseColour(context, appConfig.getStatusBarColourOffline(), R.color.statusBarColourOffline);
            // Offline text is fixed to white, whatever the configuration says.
            offlineDefinition.appBarTextColour = Color.WHITE;
        }

    }

    /**
     * Example: "#FF0000" parses to opaque red, while an unparseable string, or a null one, throws.
     * The throw is caught, logged, and replaced by the fallback resource colour.
     */
    private int parseColour(Context context, String colour, int fallbackColour) {
        try {
            return Color.parseColor(colour);
        } catch (Exception pex) {
            LogUtil.error(this, "Can't parse colour in the configuration");
            return context.getResources().getColor(fallbackColour);
        }
    }

    @Override
    public AppbarDecorationHelper.AppbarDefinition getBaseAppbar() {
        return onlineDefinition;
    }

    @Override
    public AppbarDecorationHelper.AppbarDefinition getSecondaryAppbar() {
        return offlineDefinition;
    }
}

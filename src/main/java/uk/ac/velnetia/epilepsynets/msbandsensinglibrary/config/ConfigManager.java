/*
 * Provides per-sensor configuration backed by LibraryPreferences, through one process-wide
 * instance. When no configuration is stored, a read falls back to a default SensorConfig and
 * stores it.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config;

import android.content.Context;
import android.util.Log;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.preferences.LibraryPreferences;

public class ConfigManager {
    private final static String TAG = "ConfigManager";

    private static ConfigManager configManager = null;

    private Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static ConfigManager getConfigManager(Context context) {
        // The first call's Context is kept for the life of the process, and contexts passed in
        // later calls are ignored.
        if (configManager == null) configManager = new ConfigManager(context);
        return configManager;
    }


    public SensorConfig getSensorConfig(Sensor sensor) {
        SensorConfig sensorConfig = LibraryPreferences.getPreferences(this.context)
                .getSensorConfig(sensor);

        // if sensor config wasn't set, set the default values
        if (sensorConfig == null) {
            Log.w(TAG, "SensorConfig options weren't set for " + sensor.getName() + ". Using defaults.");

            sensorConfig = new SensorConfig();
            // Writing the default back lets later reads find a stored config instead of building a
            // new default each time.
            setSensorConfig(sensor, sensorConfig);
        }

        return sensorConfig;
    }


    public void removeSensorConfig(Sensor sensor) {
        LibraryPreferences.getPreferences(this.context)
                .removeSensorConfig(sensor);
    }


    public void setSensorConfig(Sensor sensor, SensorConfig config) {
        LibraryPreferences.getPreferences(this.context)
                .storeSensorConfig(sensor, config);
    }
}

/*
 * Reads and writes library settings in one private shared preferences file, each under a fixed key
 * with a default returned while nothing is stored. getPreferences builds a new wrapper on every
 * call; Android returns the same SharedPreferences for the same file name, so all wrappers see
 * each other's writes. A sensor config is spread over four keys per sensor, which are written and
 * removed together.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.band.sensors.GsrSampleRate;
import com.microsoft.band.sensors.SampleRate;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.SensorConfig;

/**
 * Library-level settings kept in their own shared preferences file: the band in use, debugging,
 * sensing modes, cache expiry and each sensor's config.
 */
public class LibraryPreferences {

    private static final String PREFS_NAME = "msband_sensing_library";

    private final SharedPreferences preferences;

    private LibraryPreferences(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LibraryPreferences getPreferences(Context context) {
        return new LibraryPreferences(context);
    }

    public int getBandPosition() {
        return preferences.getInt("band_position", 0);
    }

    public void setBandPosition(int bandPosition) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        preferences.edit().putInt("band_position", bandPosition).apply();
    }

    public boolean isDebuggable() {
        return preferences.getBoolean("debuggable", false);
    }

    public void setDebuggable(boolean debuggable) {
        preferences.edit().putBoolean("debuggable", debuggable).apply();
    }

    public boolean isContinuousSensing() {
        return preferences.getBoolean("continuous_sensing", false);
    }

    public void setContinuousSensing(boolean continuousSensing) {
        preferences.edit().putBoolean("continuous_sensing", continuousSensing).apply();
    }

    public boolean isHRSensingEnabled() {
        // Defaults to true, unlike the debuggable and continuous sensing flags.
        return preferences.getBoolean("hr_sensing", true);
    }

    public void setHRSensing(boolean enableHRSensing) {
        preferences.edit().putBoolean("hr_sensing", enableHRSensing).apply();
    }

    /**
     * Days that raw data folders are kept (DiskStorage.cleanupCache).
     */
    public int getCacheExpiry() {
        return preferences.getInt("cache_expiry", 7);
    }

    public void setCacheExpiry(int cacheExpiry) {
        preferences.edit().putInt("cache_expiry", cacheExpiry).apply();
    }

    /**
     * Null when no config is stored for the sensor.
     */
    public SensorConfig getSensorConfig(Sensor sensor) {
        String key = "sensor_config_" + sensor.getId();
        // Whether a config exists is judged by the _count key alone; once it exists, a missing
        // _sleep reads as 0. With an id of 3 the keys are sensor_config_3_sleep,
        // sensor_config_3_count and so on.
        if (!preferences.contains(key + "_count")) {
            return null;
        }
        int sleepDuration = preferences.getInt(key + "_sleep", 0);
        int sampleCount = preferences.getInt(key + "_count", 0);
        if (sensor == Sensor.GSR) {
            // GSR reads its rate from the _gsr_rate key (default MS5000); valueOf throws
            // IllegalArgumentException if the stored name matches no constant.
            GsrSampleRate gsrSampleRate = GsrSampleRate.valueOf(preferences.getString(key + "_gsr_rate", GsrSampleRate.MS5000.name()));
            return new SensorConfig(sleepDuration, sampleCount, gsrSampleRate);
        }
        // Every other sensor reads the _rate key, defaulting to MS32.
        SampleRate sampleRate = SampleRate.valueOf(preferences.getString(key + "_rate", SampleRate.MS32.name()));
        return new SensorConfig(sleepDuration, sampleCount, sampleRate);
    }

    public void storeSensorConfig(Sensor sensor, SensorConfig config) {
        String key = "sensor_config_" + sensor.getId();
        // Both rate names are written whatever the sensor, and commit writes to disk
        // synchronously, unlike the setters' apply.
        preferences.edit()
                .putInt(key + "_sleep", config.getSleepDuration())
                .putInt(key + "_count", config.getSampleCount())
                .putString(key + "_rate", config.getSampleRate().name())
                .putString(key + "_gsr_rate", config.getGsrSampleRate().name())
                .commit();
    }

    public void removeSensorConfig(Sensor sensor) {
        String key = "sensor_config_" + sensor.getId();
        // Removing the _count key is what makes getSensorConfig return null afterwards; the other
        // three keys go with it in the same commit.
        preferences.edit()
                .remove(key + "_sleep")
                .remove(key + "_count")
                .remove(key + "_rate")
                .remove(key + "_gsr_rate")
                .commit();
    }
}

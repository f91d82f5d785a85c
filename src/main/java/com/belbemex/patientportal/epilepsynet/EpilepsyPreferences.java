/*
 * Reads and writes the epilepsy-specific entries in the patient's shared preferences, building on
 * PatientPreferences. Boolean switches default to false and text entries to null when unset. The
 * registration is stored as a JSON string and the last mood-report date as ISO text, and both are
 * decoded back into objects on read.
 */
package com.belbemex.patientportal.epilepsynet;

import android.content.Context;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.epilepsynet.registration.RegistrationData;

import java.util.Date;

/**
 * handles the preferences for the Epilepsy Portal patient
 */
public class EpilepsyPreferences extends PatientPreferences {

    public EpilepsyPreferences(Context context) {
        super(context);
    }

    /**
     * Public so other code can refer to the same registration preference key.
     */
    public static String getRegistrationKey() {
        return "epilepsy_reg_shared_v3";
    }

    public boolean isBandCheckDisabled() {
        return this.getPreferences().getBoolean("core_pref_key_disable_band_check", false);
    }

    public String getRawDataDirPath() {
        return this.getPreferences().getString("epilepsy_pref_raw_data_dir_path", null);
    }

    /**
     * Returns null when nothing is stored; otherwise the JSON written by saveRegistration is
     * parsed back into RegistrationData.
     */
    public RegistrationData getRegistrationData() {
        String registrationJson = this.getPreferences().getString(getRegistrationKey(), null);
        if (registrationJson == null) {
            return null;
        }
        return JsonUtils.fromJson(registrationJson, RegistrationData.class);
    }

    public boolean isOnlineRegCheckDisabled() {
        return this.getPreferences().getBoolean("patient_pref_key_disable_online_reg_check", false);
    }

    public boolean isMoodReportDisabled() {
        return this.getPreferences().getBoolean("epilepsy_mood_report_disabled", false);
    }

    /**
     * Returns null if {@link android.content.SharedPreferences} flag "foreground_service" is unset
     *
     * @return true (== 1) if "foreground_service" was set to "run in foreground"
     * @return false (== 0) if "foreground_service" was set to "run in background"
     */
    @Deprecated
    public Boolean getForegroundServiceFlag() {
        // -1 marks the unset case: 1 maps to true and 0 to false, while any other stored number,
        // including the default, maps to null.
        int service = this.getPreferences().getInt("foreground_service", -1);
        switch (service) {
            case 1:
                return true;
            case 0:
                return false;
            default:
                return null;
        }
    }

    /**
     * Parses the text written by setLastMoodReportDate; returns null when no report date has been
     * stored.
     */
    public Date getLastMoodReportDate() {
        String dateText = this.getPreferences().getString("mood_pref_last_submitted_date", null);
        if (dateText == null) {
            return null;
        }
        return DateUtils.parseDate(dateText);
    }

    public void clearRegistration() {
        // Removes the registration and the foreground-service flag in one edit; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        this.getPreferences().edit().remove(getRegistrationKey()).remove("foreground_service").apply();
    }

    public void setLastMoodReportDate(Date date) {
        this.getPreferences().edit().putString("mood_pref_last_submitted_date", DateUtils.formatIso(date)).apply();
    }

    public void setMoodReportDisabled(boolean disabled) {
        this.getPreferences().edit().putBoolean("epilepsy_mood_report_disabled", disabled).apply();
    }

    public void setRawDataDirPath(String rawDataDirPath) {
        this.getPreferences().edit().putString("epilepsy_pref_raw_data_dir_path", rawDataDirPath).apply();
    }

    /**
     * The whole registration is stored as one JSON string under the shared key, replacing any
     * earlier registration.
     */
    public void saveRegistration(RegistrationData registrationData) {
        String registrationJson = JsonUtils.toJson(registrationData);
        this.getPreferences().edit().putString(getRegistrationKey(), registrationJson).apply();
    }

}

/*
 * Typed accessors over the SharedPreferences from AppPreferences.getPreferences() for patient-app
 * settings: biometrics, PIN attempt count, sensing flags, email, reminders and a JSON-encoded
 * composite id. The AAD B2C getters read through getStringPref, passing the value from
 * PatientConfiguration along with the key. Most setters use commit, which writes to disk before
 * returning. setCompositeId uses apply, which writes in the background.
 */
package com.belbemex.patientportal.configuration;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.patientportal.models.CompositeId;

import unnamed.AppPreferences;

/**
 * Patient App preferences helper.
 */
@SuppressLint("ApplySharedPref")
public class PatientPreferences extends AppPreferences {

    /**
     * Captured once at construction; the AAD getters take their configured values from this
     * instance.
     */
    private final PatientConfiguration appConfig = PatientConfiguration.getPatientInstance();

    public PatientPreferences(Context context) {
        super(context);
    }

    /**
     * @return true if biometric authentication is enabled.
     */
    public boolean isBiometricEnabled() {
        return getPreferences().getBoolean("patient_pref_biometric_enabled", false);
    }

    /**
     * @return The stored composite identifier, or null if not set.
     */
    public CompositeId getCompositeId() {
        String json = getPreferences().getString("patient_pref_composite_id_v2", null);
        // An unset id returns null without attempting to parse JSON.
        if (json == null) {
            return null;
        }
        return JsonUtils.fromJson(json, CompositeId.class);
    }

    public String getNhsUserEmail() {
        // Defaults to an empty string rather than null, unlike getLocalReminders.
        return getPreferences().getString("patient_nhs_user_email", "");
    }

    public String getLocalReminders() {
        return getPreferences().getString("patient_local_reminders", null);
    }


    public String getAadClientId() {
        String uuid = appConfig.getAadb2cClientId();
        // The configured client id is passed to getStringPref together with the key for an
        // app-stored value.
        return getStringPref("rapportAADB2CClientId", uuid);
    }

    public String getAadRedirectUri() {
        String dft = appConfig.getAadb2cRedirectUri();
        return getStringPref("rapportAADB2CRedirectUri", dft);
    }

    public String getAadSignInPolicyId() {
        String dft = appConfig.getAadb2cSignInPolicyId();
        return getStringPref("rapportAADB2CSignInPolicyId", dft);
    }

    public String getAadTenant() {
        String dft = appConfig.getAadb2cTenant();
        return getStringPref("rapportAADB2CTenant", dft);
    }

    public boolean isContinuousSensing() {
        return getPreferences().getBoolean("patient_pref_continuous_sensing", false);
    }

    public boolean isHrSensing() {
        // The default is the inverse of the continuous flag. If neither flag is stored, this
        // returns true. If continuous is stored true and this flag is not stored, it returns
        // false.
        return getPreferences().getBoolean("patient_pref_hr_sensing", !isContinuousSensing());
    }

    public int getPinTrails() {
        // Returns 0 until setPinTrails stores a count.
        return getPreferences().getInt("patient_pref_pin_trails", 0);
    }

    /**
     * @return true if a newly set PIN is to be checked against the server at once.
     */
    public boolean isPinValidationRequired() {
        return getPreferences().getBoolean("patient_pref_pin_validation_required", false);
    }

    /**
     * Drops the locally kept PIN state (the failed attempts count).
     */
    public void clearPinState() {
        // Removes only the attempts count; the validation-required flag is left as it is. commit
        // makes the removal durable before returning.
        getPreferences().edit().remove("patient_pref_pin_trails").commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setCompositeId(CompositeId id) {
        String json = JsonUtils.toJson(id);
        // apply updates the in-memory preferences at once but writes to disk asynchronously,
        // unlike the other setters.
        getPreferences().edit().putString("patient_pref_composite_id_v2", json).apply();
    }

    public void setContinuousSensing(boolean continuousSensing) {
        getPreferences().edit().putBoolean("patient_pref_continuous_sensing", continuousSensing).commit();
    }

    public void setHrSensing(boolean hrSensing) {
        getPreferences().edit().putBoolean("patient_pref_hr_sensing", hrSensing).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setPinTrails(int pinTrails) {
        getPreferences().edit().putInt("patient_pref_pin_trails", pinTrails).commit();
    }

    public void setNhsUserEmail(String email) {
        getPreferences().edit().putString("patient_nhs_user_email", email).commit();
    }

    public void setBiometricEnabled(Boolean status) {
        // status must not be null, since it is unboxed for putBoolean.
        getPreferences().edit().putBoolean("patient_pref_biometric_enabled", status).commit();
    }

    public void setLocalReminders(String json) {
        // A null json removes the key, as SharedPreferences treats putString with null like
        // remove.
        getPreferences().edit().putString("patient_local_reminders", json).commit();
    }
}

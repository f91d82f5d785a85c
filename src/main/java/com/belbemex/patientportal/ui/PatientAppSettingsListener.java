/*
 * Holds the settings activity that created it and serves as its communication-preferences
 * listener.
 */
package com.belbemex.patientportal.ui;

public final class PatientAppSettingsListener implements CommPrefsFragment.CommPrefsListener {

    public final PatientAppSettingsActivity activity;

    public PatientAppSettingsListener(PatientAppSettingsActivity activity) {
        this.activity = activity;
    }

}

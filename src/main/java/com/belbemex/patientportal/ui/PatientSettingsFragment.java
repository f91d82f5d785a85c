/*
 * Preference screen for patient settings, inflated from XML, that removes entries which do not
 * apply and wires the rest to click handling. Health services and communications need a current
 * patient; communications and biometrics also depend on configuration flags. Clicks on those two
 * entries pass the preference key to the hosting PatientAppSettingsActivity. Text and colour ask
 * for confirmation, then open the system accessibility settings and finish the host. Turning
 * biometrics on also asks first and stores the answer in PatientPreferences, and onAttach sets up
 * the activity and settings that the later steps rely on.
 */
package com.belbemex.patientportal.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.BiometricUtilsKt;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.patientportal.configuration.PatientConfiguration;
import com.belbemex.patientportal.configuration.PatientPreferences;

import unnamed.ServiceLocator;

public class PatientSettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener {

    /**
     * Final fields with literal initialisers are constant variables, which is what lets the switch
     * statements use them as case labels.
     */
    private final String biometricServicesKey = "patient_pref_biometric_services";
    private final String textKey = "patient_pref_text";
    private final String colourKey = "patient_pref_colour";
    private PatientAppSettingsActivity activity;
    private SwitchPreference biometricSwitch;
    private PatientPreferences settings;

    /**
     * Wired only for the text and colour keys, which are the ones accessibilityIntent turns into
     * an intent.
     */
    private void onContinueRedirect(Preference preference, DialogInterface dialog, int which) {
        startActivity(accessibilityIntent(preference));
        activity.finish();
    }

    /**
     * The switch and the stored preference are updated together, so the screen matches what is
     * saved.
     */
    private void enableBiometric(DialogInterface dialog, int which) {
        dialog.cancel();
        biometricSwitch.setChecked(true);
        settings.setBiometricEnabled(true);
    }

    private void disableBiometric(DialogInterface dialog, int which) {
        dialog.cancel();
        biometricSwitch.setChecked(false);
        settings.setBiometricEnabled(false);
    }

    /**
     * Gives the system accessibility settings intent for the text and colour keys, and null for
     * any other key or a null preference.
     */
    private Intent accessibilityIntent(@Nullable Preference preference) {
        if (preference != null) {
            switch (preference.getKey()) {
                case textKey:
                case colourKey:
                    return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }
        }
        return null;
    }

    private void setupPreferences() {
        PreferenceGroup group = getPreferenceScreen();
        Preference healthServicesPreference = findPreference("patient_pref_health_services");
        Preference communicationsPreference = findPreference("patient_pref_communications");

        // Whether a patient is current decides if the patient-specific entries stay on the screen.
        PatientSearchResult result = ServiceLocator.getInstance().getCurrentPatient();

        if (healthServicesPreference != null) {
            if (result != null) {
                String pattern = getResources().getString(R.string.pref_health_services_summary);
                // The summary pattern is filled with the app label string.
                healthServicesPreference.setSummary(String.format(pattern, getResources().getString(R.string.app_label_name)));
                healthServicesPreference.setOnPreferenceClickListener(this);
            } else {
                group.removePreference(healthServicesPreference);
            }
        }

        if (communicationsPreference != null) {
            if (result != null) {
                if (PatientConfiguration.getPatientInstance().isMobileCommPrefEnabled()) {
                    communicationsPreference.setOnPreferenceClickListener(this);
                } else {
                    group.removePreference(communicationsPreference);
                }
            } else {
                group.removePreference(communicationsPreference);
            }
        }

        setVersionSummary();

        Preference preference = findPreference("patient_pref_colour");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }
        preference = findPreference("patient_pref_text");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        // The checked state comes from saved settings, the switch is greyed out when the device
        // reports no biometrics, and the whole entry is removed when configuration turns
        // biometrics off.
        biometricSwitch = (SwitchPreference) findPreference("patient_pref_biometric_services");
        if (biometricSwitch != null) {
            if (PatientConfiguration.getPatientInstance().isBiometricEnabled()) {
                biometricSwitch.setChecked(settings.isBiometricEnabled());
                biometricSwitch.setEnabled(BiometricUtilsKt.isBiometricAvailable(requireActivity()));
                biometricSwitch.setOnPreferenceClickListener(this);
            } else {
                group.removePreference(biometricSwitch);
            }
        }
    }

    /**
     * The buttons depend on the key: yes or no for biometrics; continue or cancel for text and
     * colour. Any other key returns without showing anything. Because the dialog can be cancelled,
     * back or an outside tap closes it without calling either handler, so for biometrics the
     * switch stays off and the stored value is untouched.
     */
    private void showConfirmDialog(String title, String message, Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        builder.setTitle(title).setMessage(message)
                .setCancelable(true);
        switch (preference.getKey()) {
            case biometricServicesKey:
                builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> enableBiometric(dialog, which))
                        .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> disableBiometric(dialog, which));
                break;
            case colourKey:
            case textKey:
                builder.setPositiveButton(getResources().getString(R.string.continue_next), (dialog, which) -> onContinueRedirect(preference, dialog, which))
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                break;
            default:
                return;
        }
        builder.create()
                .show();
    }

    /**
     * The title becomes "Version " plus versionName plus " Dev" or " Prod", depending on
     * isForceDebug. If the package lookup fails, the title stays as the XML defines it.
     */
    private void setVersionSummary() {
        Preference version = findPreference("patient_pref_version");
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            versionName += " " + (CoreApplication.getInstance().isForceDebug() ? "Dev" : "Prod");
            LogUtil.debug(this, versionName);
            if (version != null) {
                version.setTitle("Version " + versionName);
                version.setSelectable(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A SwitchPreference has already flipped its checked state when this runs, so isChecked being
     * true means the user just turned it on. The switch is put back off until the dialog confirms,
     * while turning it off is saved at once. The method returns false, so the click is not
     * reported as consumed.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "patient_pref_health_services":
            case "patient_pref_communications":
                activity.showSettings(preference.getKey());
                break;
            case textKey:
            case colourKey:
                showConfirmDialog(
                        "Redirection note",
                        "You will be redirected to Accessibility settings on your phone. Please press 'Continue' to carry on or 'Cancel'",
                        preference);
                break;
            case "patient_pref_biometric_services":
                if (biometricSwitch.isChecked()) {
                    biometricSwitch.setChecked(false);
                    showConfirmDialog(
                            "",
                            getResources().getString(R.string.biometric_enable_confirm),
                            preference);
                } else {
                    settings.setBiometricEnabled(false);
                }
                break;
            default:
                LogUtil.error(PatientSettingsFragment.class, "onPreferenceClick: unsupported key " + preference.getKey());
        }
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.user_selected_preferences);

        setupPreferences();
    }

    /**
     * The host must be a PatientAppSettingsActivity, or the cast fails. Both fields are set here
     * because onAttach comes before onCreate, where onCreatePreferences runs and uses them.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (PatientAppSettingsActivity) getActivity();
        settings = new PatientPreferences(getActivity());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because PreferenceFragmentCompat reads the
        // preference theme from the activity during its own onCreate.
        requireActivity().setTheme(R.style.PreferencesTheme);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Hosts the epilepsy study screens in one content frame and acts as the host callback for each of
 * them. It swaps screens in with a back-stacked replace, and when a fragment reports that it has
 * resumed, the activity sets the title, hides parts of that fragment and shows or hides the shared
 * save button. Band state arrives through BandController callbacks and the band service
 * connection, which complete two ResultFuture fields that the menu fragment waits on from
 * background threads. Registration answers are reloaded from EpilepsyPreferences when the menu or
 * settings screen resumes, and are written back by the save button. A SeizureReport lives from the
 * start of a report until it is submitted, saved for later or discarded on back. onCreate must
 * build the controller and the stores before onStart uses them, and onStart/onStop pair the band
 * binding with the Bluetooth receiver registration.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.microsoft.band.BandInfo;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.threading.ResultFuture;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;
import com.belbemex.patientportal.epilepsynet.registration.BandRegistrationFragment;
import com.belbemex.patientportal.epilepsynet.registration.MedicationFragment;
import com.belbemex.patientportal.epilepsynet.registration.RegistrationData;
import com.belbemex.patientportal.epilepsynet.registration.SensorSettingsFragment;
import com.belbemex.patientportal.epilepsynet.registration.SeizureFragment;
import com.belbemex.patientportal.epilepsynet.registration.TermsFragment;

import java.lang.reflect.Field;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandServiceApi;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.connection.BandServiceConnection;

import unnamed.ServiceLocator;

public class EpilepsyManagerActivity extends CoreBaseActivity implements BandController.BandSetupListener, TermsFragment.TermsHost, SeizureFragment.SeizureHost, EpilepsyAboutFragment.AboutHost, AboutWebFragment.WebPageListener, BandSetupNoticeFragment.Listener, MedicationFragment.MedicationHost, View.OnClickListener, BandServiceConnection {


    private BandController bandManager;
    private EpilepsyPreferences studyManager;
    private EpilepsyMenuFragment menuFragment;
    private RegistrationData registrationData;
    private Button saveButton;
    /**
     * Set by the band callbacks and the Bluetooth receiver; showBandInfoOrConnect opens band info
     * only when this is true or the band check is disabled in preferences.
     */
    private boolean bandConnected;
    /**
     * Completed when the band service connects, then replaced by a fresh, unset future on
     * disconnect, so later waiters block until the next connection.
     */
    private ResultFuture<BandServiceApi> bandServiceFuture = new ResultFuture<>();
    /**
     * Completed with the paired band's info once consent is granted; the menu fragment's
     * background task blocks on it to decide which band tile to show. It is only set in
     * onConsentGranted and never replaced, so once complete it stays complete for this activity.
     */
    private ResultFuture<BandInfo> bandInfoFuture = new ResultFuture<>();
    /**
     * The report being filled in: created by startSeizureReport and cleared on a successful submit
     * or when the user confirms discarding it on back. onBackPressed uses it to decide whether to
     * warn.
     */
    SeizureReport seizureReport;
    /**
     * Stores reports for later and submits them, calling back with success or error.
     */
    private SeizureReportManager reportStore;

    @Override
    protected void onStart() {
        super.onStart();
        // menuFragment is only assigned on this path, so it stays null when the fragment manager
        // already holds a restored screen.
        if (getSupportFragmentManager().findFragmentById(R.id.flContent) == null) {
            menuFragment = EpilepsyMenuFragment.newInstance();
            // A menu fragment is placed when flContent holds no screen yet, and it is the base
            // screen that popToMenu returns to.
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, menuFragment).commit();
        }
        // Runs on every start, after the menu is in place; the matching unbind is in onStop.
        bandManager.setUpBand(this);
        // Registered here and unregistered in onStop, so the receiver only lives while the
        // activity is started.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bandManager.unbindBandService(this);
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * The navigation icon goes through onBackPressed, so it gets the same discard and band-setup
     * confirmations as the system back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Only the positive button submits; cancel closes the dialog and leaves the report as it is.
     */
    private void showSubmitConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.submit_editable_form_title)
                .setMessage(R.string.epilepsy_report_confirm_submit_question)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitReport();
                    }
                })
                .create()
                .show();
    }


    private void setSaveButtonVisible(boolean visible) {
        saveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each screen goes on the back stack, so back returns to the previous one and popToMenu can
     * unwind them all. The tag is what onSeizureResume, onClick and onBackPressed later look up to
     * tell screens apart; for example, the same SeizureFragment class is shown as "frequency" or
     * "pattern". The four animations cover entering and leaving, both going forward and when
     * popping back.
     */
    private void showFragment(Fragment fragment, String tag) {
        hideKeyboard();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.flContent, fragment, tag)
                .commit();
    }

    /**
     * Pops only the topmost entry, so it returns one screen back after a save; popToMenu is the
     * call that unwinds every entry.
     */
    private void clearBackStack() {
        hideKeyboard();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onTermsResume(TermsFragment fragment) {
        setTitle(R.string.epilepsy_reg_terms_n_conditions);
        fragment.hideBottom();
        fragment.hideTitle();
    }

    @Override
    public void openUrl(String url) {
        // With no network, only the dialog is shown and no web screen is pushed.
        if (!NetworkHelper.isNetworkAvailable()) {
            NetworkHelper.showNoNetworkDialog(this);
        } else {
            showFragment(AboutWebFragment.newInstance(url), "web");
        }
    }

    @Override
    public void onFragmentResumed(EpilepsyAboutFragment fragment) {
        setTitle(R.string.epilepsy_about);
    }

    @Override
    public void onNoBandPaired() {
        bandConnected = false;
    }

    /**
     * Starts the band and binds its service before completing bandInfoFuture, which releases the
     * menu's waiting task. The bound service later arrives through onBandServiceConnected.
     */
    @Override
    public void onConsentGranted(BandInfo bandInfo) {
        bandConnected = true;

        bandManager.startBand(this);
        bandManager.bindBandService(this);
        bandInfoFuture.setResult(bandInfo);
    }

    /**
     * Blocks the calling thread until the band service connects, so callers run it off the main
     * thread; the menu fragment calls it from its own thread.
     */
    public BandServiceApi awaitBandService() throws InterruptedException {
        return bandServiceFuture.get();
    }

    /**
     * Blocks until consent has been granted; the menu fragment's background task waits here.
     */
    public BandInfo awaitBandInfo() throws InterruptedException {
        return bandInfoFuture.get();
    }

    @Override
    public void onWebTitleChanged(AboutWebFragment fragment) {
        setTitle(fragment.getPageTitle());
    }

    @Override
    public void onMedicationResume(MedicationFragment fragment) {
        setTitle(R.string.epilepsy_reg_medication_information);
        fragment.hideBottom();
        fragment.hideTitle();
        setSaveButtonVisible(true);
    }

    @Override
    public void onNextClicked() {
        showFragment(BandRegistrationFragment.newInstance(), "fragBand");
    }

    @Override
    public void onBandSetupPageReady(BandSetupNoticeFragment fragment) {
        setTitle(R.string.epilepsy_setup_band);
    }

    public void bindSaveButton() {
        saveButton = (Button) findViewById(R.id.btnSave);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
    }

    public String getBandName() {
        // Built from the current patient's forename, e.g. forename X gives "X's Band".
        return ServiceLocator.getInstance().getCurrentPatient().getForename() + "'s Band";
    }

    /**
     * Reads the service only when the future is already done, so this never blocks. With no
     * service yet, or a sensed time of 0 or less, the text is the string resource prefix followed
     * by "Never".
     */
    public String getLastSyncText() {
        String lastSync = "Never";
        if (bandServiceFuture.isDone()) {
            try {
                BandServiceApi service = bandServiceFuture.get();
                long millis = service.getLastDataSensedTimeMs();
                if (millis > 0)
                    lastSync = DateUtils.DATE_TIME_FORMAT.format(millis);
            } catch (InterruptedException e) {
                // unexpected since we checked for isDone() was true
            }
        }
        return getString(R.string.epilepsy_band_last_sync_prefix) + lastSync;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth; this is logged and treated the
        // same as Bluetooth being off.
        if (adapter == null) {
            LogUtil.error(this, "Bluetooth not supported on this devices");
            return false;
        }
        return adapter.isEnabled();
    }

    public void showAbout() {
        showFragment(EpilepsyAboutFragment.newInstance(), "about");
    }

    @Override
    public AppbarDecorationHelper.AppbarDefinition getAppbarDefinition() {
        // Starts from the base definition and overrides only the three colours.
        AppbarDecorationHelper.AppbarDefinition def = super.getAppbarDefinition();
        def.appBarColour = getResources().getColor(R.color.epilepsyLight);
        def.statusBarColour = getResources().getColor(R.color.epilepsyDark);
        def.appBarTextColour = Color.WHITE;
        return def;
    }

    /**
     * With Bluetooth off, the off dialog is shown. With Bluetooth on but no connected band and the
     * check not disabled, nothing happens.
     */
    public void showBandInfoOrConnect() {
        if (isBluetoothEnabled()) {
            if (studyManager.isBandCheckDisabled() || bandConnected) {
                showFragment(EpilepsyBandInfoFragment.newInstance(), "band info");
            }
        } else {
            showBluetoothOffDialog();
        }
    }

    public void showSensorScreen() {
        showFragment(SensorSettingsFragment.newInstance(), "sensor");
    }

    /**
     * The tag, not the class, selects this screen's layout: onSeizureResume switches on
     * "frequency" here and on "pattern" in showPatternScreen.
     */
    public void showFrequencyScreen() {
        showFragment(SeizureFragment.newInstance(), "frequency");
    }

    public void showMedicationScreen() {
        showFragment(MedicationFragment.newInstance(), "med");
    }

    public void showPatternScreen() {
        showFragment(SeizureFragment.newInstance(), "pattern");
    }

    /**
     * registrationData is loaded by onMenuResumed when the menu resumes. An empty answers list
     * means no seizure type is defined, so the dialog offers to open that screen instead of
     * starting a report. Otherwise a new SeizureReport replaces any earlier one before the first
     * report screen, tagged "report1", is shown.
     */
    public void startSeizureReport() {
        if (registrationData.answers.isEmpty()) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setMessage("You have not defined your seizure type. Please define your seizure type before  report the seizure.")
                    .setPositiveButton("Define Seizure Type", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSeizureTypeScreen();
                        }
                    }).setNegativeButton("Cancel", null)
                    .setCancelable(true).create().show();
        } else {
            seizureReport = new SeizureReport();
            showFragment(SeizureReportMainFragment.newInstance(), "report1");
        }
    }

    public void showSeizureTypeScreen() {
        // This tag string must match the one onClick and onSeizureResume look up.
        showFragment(SeizureFragment.newInstance(), "siezure_type");
    }

    public void showSettings() {
        showFragment(EpilepsySettingFragment.newInstance(), "settings");
    }

    public void showTerms() {
        showFragment(TermsFragment.newInstance(), "terms");
    }

    /**
     * Completes the future first so that threads waiting in awaitBandService resume. It then
     * records the service's raw data folder in preferences and schedules the upload and mood
     * report alarms; every new connection repeats these steps.
     */
    @Override
    public void onBandServiceConnected(BandServiceApi service) {
        bandServiceFuture.setResult(service);
        String rawDataDir = service.getRawDataDirPath();
        studyManager.setRawDataDirPath(rawDataDir);
        BandController.scheduleUploadAlarm(this);
        BandController.scheduleMoodReportAlarm(this);
    }

    @Override
    public void onBandServiceDisconnected() {
        bandServiceFuture = new ResultFuture<>();
    }

    public void setBandSyncPending(boolean hasPendingData) {

    }

    /**
     * The setup notice is tagged "band_setup", which onBackPressed checks so it can ask before
     * leaving.
     */
    public void showBandSetup() {
        if (isBluetoothEnabled()) {
            showFragment(BandSetupNoticeFragment.newInstance(), "band_setup");
        } else {
            showBluetoothOffDialog();
        }
    }

    /**
     * The save button is shared by the registration screens. When a fragment tagged "siezure_type"
     * is found, it must validate before anything is saved; otherwise the data is saved at once. In
     * both cases only one back-stack entry is popped afterwards.
     */
    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("siezure_type");
            if (fragment != null) {
                SeizureFragment frag = (SeizureFragment) fragment;
                if (frag.validate()) {
                    studyManager.saveRegistration(registrationData);
                    clearBackStack();
                }
            } else {
                studyManager.saveRegistration(registrationData);
                clearBackStack();
            }
        }
    }

    /**
     * Fragments work on this shared object, and it is what the save button writes. The field is
     * reassigned from preferences whenever the menu or settings screen resumes.
     */
    @Override
    public RegistrationData getData() {
        return registrationData;
    }

    /**
     * Called by the menu fragment on each resume; reloading registrationData here is what
     * startSeizureReport's empty-answers check relies on.
     */
    public void onMenuResumed() {
        setTitle(getString(R.string.epilepsy_menu_title));
        setSaveButtonVisible(false);
        registrationData = studyManager.getRegistrationData();
    }

    public void goBackToMenu() {
        popToMenu();
    }

    /**
     * Drops focus from the focused field, so no half-typed field stays focused behind a dialog.
     */
    public void clearCurrentFocus() {
        View focus = getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    public void showSeizureReportDetails() {
        showFragment(SeizureReportFragment.newInstance(), "report2");
    }

    public void showNotifications() {
        setTitle(R.string.epilepsy_menu_notification);
    }

    public void showSubmitDialog() {
        showSubmitConfirmDialog();
    }

    public void onSubmitRequested() {
        showSubmitConfirmDialog();
    }

    public void onSettingsResumed() {
        setTitle(R.string.epilepsy_menu_settings);
        setSaveButtonVisible(false);
        registrationData = studyManager.getRegistrationData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the controller and both stores before onStart calls bandManager.setUpBand; the
        // save button and toolbar are bound once to the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epilepsy_manager);
        bindSaveButton();
        setupToolbar();
        bandManager = new BandController(this);
        studyManager = new EpilepsyPreferences(this);
        reportStore = new SeizureReportManager(this);
    }

    @Override
    public void onSeizureResume(SeizureFragment fragment) {
        // One SeizureFragment class serves three screens, and the tag from showFragment decides
        // which sections are hidden. For example, "frequency" hides the type section and the
        // pattern row, leaving the frequency row. For any other tag no case matches, and only the
        // two steps after the switch run.
        switch (fragment.getTag()) {
            case "siezure_type":
                setTitle(R.string.epilepsy_menu_seizure_types);
                fragment.setDescription(getString(R.string.epilepsy_reg_seizure_type_content));
                fragment.hideBottom();
                fragment.hideTitle();
                fragment.hideFrequencyRow();
                fragment.hidePatternRow();
                break;
                case "frequency":
                    setTitle(R.string.epilepsy_menu_seizure_frequency);
                    fragment.setDescription(getString(R.string.epilepsy_reg_frequency_content));
                    fragment.hideBottom();
                   fragment.hideTitle();
                    fragment.hideTypeSection();
                    fragment.hidePatternRow();
                    break;

                case "pattern":
                    setTitle(R.string.epilepsy_menu_seizure_pattern);
                    fragment.setDescription(getString(R.string.epilepsy_reg_pattern_content));
                    fragment.hideBottom();
                   fragment.hideTitle();
                    fragment.hideTypeSection();
                    fragment.hideFrequencyRow();
                    break;
                }
                // These two steps run for every tag.
                fragment.hideFrequencyTitle();
                setSaveButtonVisible(true);

    }

    public void showBluetoothOffDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Bluetooth")
                .setMessage("Your Bluetooth is off. Please turn it on to connect to your Microsoft Band")
                .setPositiveButton("OK", null).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * On confirmation the band is stopped, the stored registration is cleared through a new
     * preferences object, and the activity finishes; cancel leaves everything as it was.
     */
    public void confirmLeaveStudy() {
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage("Confirm to leave study?").setPositiveButton("Leave", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bandManager.stopBand();
                EpilepsyPreferences preferences = new EpilepsyPreferences(EpilepsyManagerActivity.this);
                preferences.clearRegistration();
                finish();
            }
        }).setCancelable(true).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Used when back is pressed on the success screen and after a report is saved for later.
     */
    public void popToMenu() {
        hideKeyboard();
        // pops the whole back stack, leaving the menu
        getSupportFragmentManager().popBackStack(null, 1);
    }

    /**
     * Set once the user confirms leaving band setup, so the re-entrant onBackPressed call skips
     * the dialog. It is only ever set to true, so later visits to band setup leave without asking.
     */
    private boolean bandSetupExitConfirmed = false;

    @Override
    public void onBackPressed() {
        // The checks run in order: an unsaved report, then the success screen, then band setup,
        // and finally the default back.
        hideKeyboard();

        Fragment fragReport1 = getSupportFragmentManager().findFragmentByTag("report1");
        Fragment fragReport2 = getSupportFragmentManager().findFragmentByTag("report2");
        // Applies only while a report exists, the first report screen is present and the details
        // screen has not been shown.
        if (seizureReport != null && fragReport1 != null && fragReport2 == null) {
            boolean atLeastOneFILLED = false;

            // a report counts as started once any annotated field other than the status has a value
            try {
                // Walks only the fields SeizureReport declares itself, not inherited ones. A
                // single non-null DataField-annotated field other than singleSeizureStatus is
                // enough to bring up the warning.
                Field[] fields = seizureReport.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if (!field.getName().equals("singleSeizureStatus")) {
                        if (field.getAnnotation(BaseReportManager.DataField.class) != null) {
                            field.setAccessible(true);
                            if (field.get(seizureReport) != null) {
                                atLeastOneFILLED = true;
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                // If a field can't be read, the loop stops and the flag keeps the value it had.
                LogUtil.logException(this, e);
            }
            // On OK the report is dropped and the default back runs; the return stops the default
            // back from running before the user chooses.
            if (atLeastOneFILLED) {
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(R.string.epilepsy_report_delete_report_title)
                        .setMessage(R.string.epilepsy_report_delete_report_content)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                seizureReport = null;
                                EpilepsyManagerActivity.super.onBackPressed();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setCancelable(true)
                        .create().show();
                return;
            }
        }
        // Back on the success screen goes to the menu rather than into the submitted report's
        // screens.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("report_success");
        if (frag != null) {
            popToMenu();
            return;
        }

        Fragment bandFrag = getSupportFragmentManager().findFragmentByTag("band_setup");
        // The dialog's Yes sets the flag and calls onBackPressed again, which then skips this
        // dialog and carries on to the default back.
        if (bandFrag != null && bandFrag.isVisible() && !bandSetupExitConfirmed) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.band_setup_dialog_title)
                    .setMessage(R.string.cancel_band_setup_dialog)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bandSetupExitConfirmed = true;
                            onBackPressed();
                        }
                    })
                    .setCancelable(true)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        }

        BandRegistrationFragment bandFragment = (BandRegistrationFragment) getSupportFragmentManager().findFragmentByTag("fragBand");
        if (bandFragment != null && bandFragment.isVisible() && bandFragment.isBandReady()) {
            super.onBackPressed();
        }
        super.onBackPressed();

    }

    /**
     * Called from the submit error callback, so the dialog is built on the UI thread. With no
     * network, the message offers saving instead of showing the given description. Save for later
     * stores the report and returns to the menu; Retry submits again, which leads back here on
     * another failure. The dialog is not shown while the activity reports itself paused.
     */
    public void onSubmitError(final String title, final String desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAlertDialog();
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(EpilepsyManagerActivity.this);
                dialog.setTitle(title);
                if (!NetworkHelper.isNetworkAvailable()) {
                    dialog.setMessage("Network is not connected. Do you want to save the Seizure report and submit later?");
                } else {
                    dialog.setMessage(desc);
                }

                dialog.setPositiveButton(R.string.save_and_submit_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportStore.saveReport(seizureReport);
                        Toast.makeText(EpilepsyManagerActivity.this, "Your seizure report has been saved", Toast.LENGTH_SHORT).show();
                        popToMenu();
                    }
                }).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitReport();
                    }
                })
                        .setNegativeButton(R.string.cancel, null);
                if (!isPaused())
                    dialog.create().show();
            }
        });
    }


    /**
     * Hands the current report to the store. On success the success screen is pushed, the report
     * is cleared so the back discard check no longer applies, the comms cache is cleared and
     * markRecreatedInstances runs. On error the save-or-retry dialog follows.
     */
    public void submitReport() {
        reportStore.submitReport(seizureReport, new BaseReportManager.ReportCallback() {
            @Override
            public void onError(String requestId, Exception ex) {
                LogUtil.logException(this, ex);
                onSubmitError("Error", "Failed to submit the seizure report.");
            }

            @Override
            public void onSuccess() {
                ReportSuccessFragment frag = ReportSuccessFragment.newInstance();
                showFragment(frag, "report_success");
                seizureReport = null;
                CachingCommsBroker.clearCache();
                markRecreatedInstances();
            }
        });
    }

    /**
     * Any state other than on, including turning on, turning off, off or the ERROR default, marks
     * the band as not connected. Reaching on runs band setup again with this activity as the
     * listener.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    bandManager.setUpBand(EpilepsyManagerActivity.this);
                } else {
                    onNoBandPaired();
                }
            }
        }
    };
}

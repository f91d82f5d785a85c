/*
 * Lets the user create a four-digit PIN or enter an existing one, then either returns a result to
 * the caller or opens the portal. In create mode the PIN is typed twice and, if both entries
 * match, sent to the server with SetPin; in validate mode each complete entry is checked with
 * ValidatePIN. Typed text reaches handlePinComplete through the text watcher or the Enter key, and
 * lastPin stops the same text being handled twice. Failed attempts are stored, and a third
 * failure, a server error while setting, or a confirmed reset all go through lockPin, which clears
 * the stored PIN state and asks the server to reset it.
 */
package com.belbemex.patientportal.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.threading.DelayedTask;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.HeaderLayoutStyler;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.PinEditText;
import com.belbemex.patientportal.communication.api.portal.IsPinSet;
import com.belbemex.patientportal.communication.api.portal.ResetPin;
import com.belbemex.patientportal.communication.api.portal.SetPin;
import com.belbemex.patientportal.communication.api.portal.ValidatePIN;
import com.belbemex.patientportal.configuration.PatientConfiguration;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;
import com.belbemex.patientportal.helpers.PatientLoginHelper;

import java.util.Locale;

import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

public class PinActivity extends CoreBaseActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener {

    /**
     * Result code set by finishWithResult after the PIN has been locked or reset. A verified PIN
     * instead returns RESULT_OK when a result was requested.
     */
    public final static int RESULT_PIN_ENTERED = 1001;
    private final static String MODE_KEY = "mode";
    private final static String RESULT_KEY = "return result";
    private PinEditText pinEditText;
    private TextView hintView, statusView;
    private Button resetButton;
    /**
     * 1 means create (enter and confirm a new PIN) and 0 means validate. The value is read from
     * MODE_KEY and defaults to 0.
     */
    private int mode;
    private EpilepsyPreferences pinManager;
    /**
     * Count of wrong entries, loaded from and saved to pinManager so it survives the activity
     * being recreated; reaching 3 locks the PIN.
     */
    private int failedAttempts;
    /**
     * First entry in create mode; while it is non-null the screen is waiting for the confirmation
     * entry.
     */
    private String firstPin;
    private ProgressBar progressBar;
    /**
     * True while a request is pending; onBackPressed ignores back during the confirmation step
     * while it is set.
     */
    private boolean busy;
    private ImageView logoView;
    /**
     * When true, a verified PIN finishes with RESULT_OK instead of launching the portal.
     */
    private boolean returnResult;
    private HeaderLayoutStyler backgroundView;
    /**
     * Stops submitPin from starting a second SetPin call before the first answers; both callbacks
     * clear it.
     */
    private boolean requestInFlight;

    public static void launchCreate(CoreBaseActivity coreBaseActivity, int requestCode, TransitionHolder transitionHolder) {
        Intent intent = new Intent(coreBaseActivity, PinActivity.class);
        intent.putExtra(MODE_KEY, 1);
        // NO_HISTORY keeps the PIN screen out of the back stack once the user navigates away from
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        launchWithTransition(coreBaseActivity, intent, requestCode, transitionHolder);
    }

    public static void launchValidate(CoreBaseActivity coreBaseActivity, int requestCode, TransitionHolder transitionHolder) {
        Intent intent = new Intent(coreBaseActivity, PinActivity.class);
        intent.putExtra(MODE_KEY, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        launchWithTransition(coreBaseActivity, intent, requestCode, transitionHolder);
    }

    private static void launchWithTransition(CoreBaseActivity coreBaseActivity, Intent intent, int requestCode, TransitionHolder transitionHolder) {
        // Any progress dialog on the calling screen is closed before the PIN screen opens.
        coreBaseActivity.dismissProgressDialog();
        if (transitionHolder != null) {
            // The shared-element name "t_logo" must match the name initView gives logoView, so the
            // caller's view animates into the logo.
            ActivityCompat.startActivityForResult(coreBaseActivity, intent, requestCode,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(coreBaseActivity,
                            Pair.create(transitionHolder.view, "t_logo")).toBundle());
        } else
            coreBaseActivity.startActivityForResult(intent, requestCode);
    }

    protected void initView() {
        setContentView(R.layout.activity_pin);
        bindViews();

        ViewCompat.setTransitionName(logoView, "t_logo");
        backgroundView = new HeaderLayoutStyler(findViewById(R.id.flBackgroundBase));
        backgroundView.applyStyle();

        // A colour of 0 counts as unset and leaves the layout's own colours in place.
        int txcol = AppConfiguration.getInstance().getLoginButtonTextColour();
        if (txcol != 0) {
            pinEditText.setTextColor(txcol);
            resetButton.setTextColor(txcol);
        }
        int bgcol = getAppConfiguration().getAppBackgroundColour();
        if (bgcol != 0) {
            findViewById(android.R.id.content).setBackgroundColor(bgcol);

            // Dark backgrounds (luminance below 0.5) get a white hint and light ones dark grey, so
            // the hint stays readable; pure black has luminance 0 and gets white.
            if (ColorUtils.calculateLuminance(bgcol) < .5) {
                hintView.setTextColor(Color.WHITE);
            } else {
                hintView.setTextColor(Color.DKGRAY);
            }
        }

        setupKeyboardListener();
    }

    private void bindViews() {
        logoView = findViewById(R.id.ivLogo);
        pinEditText = findViewById(R.id.etPin);
        hintView = findViewById(R.id.tvPinHint);
        statusView = findViewById(R.id.tvPinStatus);
        resetButton = findViewById(R.id.btnPinReset);
        progressBar = findViewById(R.id.progress);
        resetButton.setOnClickListener(this);
        pinEditText.addTextChangedListener(this);
        pinEditText.setOnKeyListener(this);
    }

    private void focusPinField() {
        pinEditText.requestFocus();
        showKeyboard(pinEditText);
    }

    private void setupKeyboardListener() {
        final View activityRootView = findViewById(android.R.id.content);
        // Each layout pass rechecks whether the keyboard is open so the header can collapse or
        // expand.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                onLayoutChanged(activityRootView)
        );
    }

    private void finishWithResult() {
        setResult(RESULT_PIN_ENTERED);
        finish();
    }

    private void resetPinEntry() {
        // Clearing firstPin returns create mode to its first entry step.
        firstPin = null;
        pinEditText.setText("");
        showCreateMode();
        showKeyboard(pinEditText);
    }

    private void onLayoutChanged(View root) {
        // Example: at a density of 3 the threshold is 300px, so a 1920px root over 1100px of
        // content (a gap of 820px) collapses the header.
        int heightDiff = root.getRootView().getHeight() - root.getHeight();
        if (heightDiff > DensityScaler.dpToPx(100)) { // if more than 100dp, it's probably the soft keyboard
            collapseBackground();
        } else {
            expandBackground();
        }
    }

    private void showError(String error) {
        clearBusy();
        statusView.setText(error);
        statusView.setBackgroundColor(getResources().getColor(R.color.pin_status_error));
        statusView.setVisibility(View.VISIBLE);
        // A failure to set the PIN then goes through lockPin with the locked dialog, which clears
        // the stored PIN state and ends the screen.
        lockPin(true);
    }

    @SuppressLint("StaticFieldLeak")
    private void showPinSet(final String pin) {
        clearBusy();
        statusView.setText(R.string.pin_status_set);
        statusView.setBackgroundColor(getResources().getColor(R.color.pin_status_success));
        statusView.setVisibility(View.VISIBLE);
        // With validation required, the new PIN is checked with the server first. Exceptions are
        // only printed, and onPinVerified runs whether or not the calls succeed.
        if (pinManager.isPinValidationRequired()) {
            new BaseAsyncTask<Void, Void, Void>(this) {
                @Override
                protected Void doInBackgroundImpl(Void... voids) {
                    try {
                        IsPinSet isPinSet = new IsPinSet();
                        isPinSet.call();
                        ValidatePIN validatePin = new ValidatePIN(pin);
                        validatePin.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    onPinVerified();
                }
            }.execute();
        } else {
            // Without validation, the success status stays visible for one second before moving
            // on.
            DelayedTask.schedule(1000L, () -> onPinVerified());
        }
    }

    @Override
    public void onBackPressed() {
        // During the confirmation step of create mode, back restarts PIN entry instead of closing
        // the screen; while a request is busy the press is ignored.
        if (firstPin != null) {
            if (!busy)
                resetPinEntry();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            String message;
            // A configured, non-empty reset message is used only when the new OAuth flow is
            // enabled; otherwise the default dialog text is shown.
            if (PatientConfiguration.getPatientInstance().isNewOAuthEnabled() &&
                    PatientConfiguration.getPatientInstance().getNewOAuthResetMessage() != null &&
                    !PatientConfiguration.getPatientInstance().getNewOAuthResetMessage().isEmpty()) {
                message = PatientConfiguration.getPatientInstance().getNewOAuthResetMessage();
            } else {
                message = getResources().getString(R.string.pin_reset_dialog_content);
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.pin_reset_dialog_title)
                    .setMessage(message)
                    .setNegativeButton("Reset", (dialog, which) -> {
                        setBusy();
                        lockPin(false);
                    })
                    .setPositiveButton("Cancel", null)
                    .create().show();
        }
    }

    private void onIncorrectPin(String error) {
        clearBusy();
        failedAttempts++;
        // Saving the count on every failure lets it survive leaving and reopening the screen.
        pinManager.setPinTrails(failedAttempts);
        // The field is cleared before the status is shown because clearing fires afterTextChanged,
        // which hides the status view.
        pinEditText.setText("");
        if (failedAttempts >= 3) {
            lockPin(true);
        } else {
            if (error == null || error.trim().isEmpty()) {
                // Example: after the first wrong entry attemptsLeft is 2 and the format gets 2 and
                // "s"; after the second it gets 1 and an empty suffix.
                int attemptsLeft = 3 - failedAttempts;
                // Locale.UK fixes the number formatting whatever the device locale.
                statusView.setText(String.format(Locale.UK, getText(R.string.pin_status_incorrect).toString(), attemptsLeft, attemptsLeft > 1 ? "s" : ""));
            } else {
                statusView.setText(error);
            }

            statusView.setBackgroundColor(getResources().getColor(R.color.pin_status_error));
            statusView.setVisibility(View.VISIBLE);
            showKeyboard(pinEditText);
        }
    }

    private void onPinVerified() {
        // A correct PIN resets the stored failed-attempt count to zero.
        pinManager.setPinTrails(0);
        if (returnResult) {
            setResult(RESULT_OK);
            finish();
        } else {
            clearBusy();
            statusView.setVisibility(View.INVISIBLE);
            PortalLauncher.launchPortal(PinActivity.this);
        }
    }

    private void collapseBackground() {
        backgroundView.setBackgroundVisible(false); // when keyboard is added, hide the header background
    }

    private void expandBackground() {
        backgroundView.setBackgroundVisible(true); // when keyboard is removed, show the header background
    }

    private void lockPin(final boolean showLockDialog) {
        // Locking first signs the patient out and clears the locally stored PIN state, then
        // disables and hides the field so no further entry is possible.
        PatientLoginHelper.clearPatient();
        pinManager.setPinTrails(0); //reset their failed attempts count
        pinManager.clearPinState();

        pinEditText.setFocusable(false);
        pinEditText.setEnabled(false);
        pinEditText.setVisibility(View.GONE);

        // Online, the server is asked to reset the PIN and its answer decides between finishing
        // and showing an error. Offline, the screen finishes with RESULT_PIN_ENTERED at once, or
        // once the locked dialog is dismissed.
        if (NetworkHelper.isNetworkAvailable()) {
            ResetPin r = new ResetPin();
            ApiControl apiControl = r.getApiControl();
            apiControl.notifyOnUi = false;
            apiControl.logRequests = true;
            r.callAsync(PinActivity.this, new ApiTask.ResultCallback<ResetPin.PortalPINResponse>() {
                @Override
                public boolean handleError(int code, String message, Exception e) {
                    showErrorOrDismiss(message, showLockDialog);
                    return true;
                }

                @Override
                public void onSuccess(ResetPin.PortalPINResponse result) {
                    // isPinSet false in the reset response means the reset went through.
                    if (!result.isPinSet) {
                        onPinResetFinished(showLockDialog);
                    } else {
                        showErrorOrDismiss(result.message, showLockDialog);
                    }

                }
            });

        } else {

            if (showLockDialog) {
                showLockedDialog(dialog -> finishWithResult());
            } else
                finishWithResult();
        }
    }

    /**
     * With dismiss true the message is not shown; instead the locked dialog appears and the screen
     * finishes when it closes.
     */
    private void showErrorOrDismiss(String error, boolean dismiss) {
        clearBusy();
        pinEditText.setText("");
        if (dismiss) showLockedDialog(dialog -> finishWithResult());
        else {
            statusView.setText(error);
            statusView.setBackgroundColor(getResources().getColor(R.color.pin_status_error));
            statusView.setVisibility(View.VISIBLE);
        }
    }

    private void onPinResetFinished(boolean showLockDialog) {
        clearBusy();
        resetSession();
        if (showLockDialog) {
            showLockedDialog(dialog -> finishWithResult());
        } else
            finishWithResult();
    }

    private void showCreateMode() {
        hintView.setText(R.string.pin_create_hint);
        statusView.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);
        clearBusy();
    }

    private void showConfirmMode() {
        hintView.setText(R.string.pin_confirm_hint);
        statusView.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        clearBusy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus and the keyboard are requested 300 ms later, posted on the logo view's animation
        // timeline.
        ViewCompat.postOnAnimationDelayed(logoView, this::focusPinField, 300L);
    }

    /**
     * Disables input and shows the progress bar; the busy flag is read by onBackPressed.
     */
    private void setBusy() {
        busy = true;
        pinEditText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void clearBusy() {
        busy = false;
        pinEditText.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The header logo is shown only in portrait orientation.
        backgroundView.setLogoVisible(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinManager = new EpilepsyPreferences(this);
        failedAttempts = pinManager.getPinTrails();
        // A missing mode extra defaults to 0, validate mode; values other than 0 and 1 set up
        // neither mode.
        mode = getIntent().getIntExtra(MODE_KEY, 0);
        returnResult = getIntent().getBooleanExtra(RESULT_KEY, false);
        initView();

        bindViews();
        if (mode == 1) {
            showCreateMode();
        } else if (mode == 0) {
            showConfirmMode();
        }
        // Four digits matches the length that onKey and afterTextChanged treat as a complete PIN.
        pinEditText.setMaxPinLength(4);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
        // if user hits enter
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String pin = pinEditText.getText().toString();
            // Enter with fewer than 4 digits is consumed and does nothing. With 4 digits it
            // handles the PIN once on key up, unless the text watcher already handled it, and
            // lets the key event continue.
            if (pin.length() == 4) {
                if (e.getAction() == KeyEvent.ACTION_UP && !pin.equals(lastPin)) {
                    lastPin = pin;
                    handlePinComplete(pin);
                }
            } else {
                return true;
            }
        }
        // Other keys return false so the field keeps handling them normally.
        return false;
    }


    private void handlePinComplete(String pin) {
        if (mode == 1) {
            // First entry in create mode: it is stored, and the field is cleared for the
            // confirmation.
            if (firstPin == null) {
                hintView.setText(R.string.pin_confirm_hint);
                firstPin = pin;
                pinEditText.setText("");
            } else {
                //confirming
                if (pin.equals(firstPin)) {
                    // Matching entries close the keyboard, mark the screen busy and submit the
                    // PIN.
                    closeKeyboard(pinEditText);
                    setBusy();
                    submitPin(pin);
                } else {
                    // resetPinEntry runs first because it hides the status view; setting the
                    // mismatch status afterwards keeps it visible.
                    resetPinEntry();
                    statusView.setText(R.string.pin_status_not_match);
                    statusView.setBackgroundColor(getResources().getColor(R.color.pin_status_error));
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        } else if (mode == 0) {
            setBusy();
            validatePin(pin);
        }
    }

    private void validatePin(String pin) {
        ValidatePIN apiTask = new ValidatePIN(pin);
        ApiControl apiControl = apiTask.getApiControl();
        apiControl.notifyOnUi = false;
        apiControl.logRequests = true;
        apiTask.callAsync(this, new ApiTask.ResultCallback<ValidatePIN.PortalPINAccessResponse>() {
            @Override
            public boolean handleError(int code, String message, Exception e) {
                // Offline, the server message is dropped so onIncorrectPin shows the attempts-left
                // text; either way the error counts as a failed attempt.
                message = NetworkHelper.isNetworkAvailable() ? message : null;
                onIncorrectPin(message);
                return true;
            }

            @Override
            public void onSuccess(ValidatePIN.PortalPINAccessResponse result) {
                // A valid answer proceeds; an invalid one counts as a failed attempt and shows the
                // server message, or the attempts-left text if that message is blank.
                if (result.isValid)
                    onPinVerified();
                else
                    onIncorrectPin(result.message);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the status line, so code that shows a status must clear the field first.
        statusView.setVisibility(View.INVISIBLE);
        String pin = pinEditText.getText().toString();
        // lastPin stops the same text being handled by both this watcher and the Enter key. Once
        // the field is cleared lastPin is "", so retyping the same four digits is handled again.
        if (!pin.equals(lastPin)) {
            lastPin = pin;
            if (pin.length() == 4) {
                handlePinComplete(pin);
            }
        }
    }

    /**
     * Last text seen by afterTextChanged or onKey.
     */
    private String lastPin = null;

    static class TransitionHolder {
        /**
         * The view on the calling screen that animates into this screen's logo.
         */
        View view;
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, which then runs the given
     * dismiss listener.
     */
    public void showLockedDialog(DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(this)
                .setTitle("Passcode locked")
                .setMessage("Confirm your details with myCareCentric and create a new passcode. ")
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .setOnDismissListener(listener)
                .create().show();
    }

    private void submitPin(final String pin) {
        if (requestInFlight) return;
        requestInFlight = true;
        SetPin setter = new SetPin(pin);
        ApiControl apiControl = setter.getApiControl();
        apiControl.notifyOnUi = false;
        apiControl.logRequests = true;
        setter.callAsync(this, new ApiTask.ResultCallback<SetPin.SetPinResult>() {
            @Override
            public boolean handleError(int code, String message, Exception e) {
                requestInFlight = false;
                showError(message);
                return true;
            }

            @Override
            public void onSuccess(SetPin.SetPinResult result) {
                requestInFlight = false;
                // isPinSet true means the server stored the new PIN; otherwise its message goes to
                // showError, which locks the PIN.
                if (result.isPinSet) {
                    showPinSet(pin);
                } else {
                    showError(result.message);
                }
            }
        });
    }
}

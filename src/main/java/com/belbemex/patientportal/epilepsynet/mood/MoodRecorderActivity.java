/*
 * Hosts a two-step report: a first fragment sets an integer value and a second sets two affect
 * floats, both writing into the single MoodReport held here. On submit, the report goes straight
 * to the report manager when a user id and a current patient exist. Otherwise a chain runs:
 * network check, composite id, token request, sign-out with that token, PIN check, then the PIN
 * screen with request code 101, whose OK result validates access in the background before
 * submitting. Failures lead to one of two dialogs. One stores the report as pending and opens the
 * portal login. The other offers save, retry or cancel.
 */
package com.belbemex.patientportal.epilepsynet.mood;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.graphnethealth.mygmphr.R;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.communication.api.portal.IsPinSet;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.models.CompositeId;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PortalLauncher;

import java.util.Date;

import unnamed.ServiceLocator;

public class MoodRecorderActivity extends CoreBaseActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Submits the report, and saves it locally when the user picks "save and submit later".
     */
    private MoodReportManager reportManager;
    /**
     * The one report for this screen, created in onCreate. Fragments read it in onViewCreated and
     * write it through setMood and updateAffect.
     */
    private MoodReport report;
    private AppBarLayout appBar;
    private FrameLayout contentFrame;
    private TextView pageText;
    private TextView submittingText;

    /**
     * Must run after setContentView, since it looks the views up in the inflated layout.
     */
    private void bindViews() {
        appBar = findViewById(R.id.appbar);
        contentFrame = findViewById(R.id.flContent);
        pageText = findViewById(R.id.tvPage);
        submittingText = findViewById(R.id.tvSubmitting);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MoodRecorderActivity.class);

        return intent;
    }

    /**
     * A set PIN leads to the PIN screen; with no PIN the user is sent to the login dialog instead.
     */
    private void checkPinSet() {
        new IsPinSet().callAsync(this, new ApiTask.ResultCallback<IsPinSet.IsPinSetResult>() {
            @Override
            public void onSuccess(IsPinSet.IsPinSetResult result) {
                if (result.isPinSet) {
                    startPinActivity();
                } else {
                    showLoginRequiredDialog();
                }
            }
        });
    }

    /**
     * The steps stop at the first failure. Offline shows the error dialog, no composite id shows
     * the login dialog, and any token error also shows the login dialog. On this path the network
     * is off, so the "No network connection" text is normally replaced by the offline message in
     * showSubmitErrorDialog.
     */
    private void ensureLoggedIn() {
        if (!NetworkHelper.isNetworkAvailable()) {
            showSubmitErrorDialog("Error", "No network connection");
            return;
        }

        CompositeId userInfo = PatientLoginHelper.getCompositeId();

        if (userInfo == null) {
            showLoginRequiredDialog();
            return;
        }

        new PatientPreferences(this);

        PatientLoginHelper.requestTokenAsync(this, "portal", userInfo.getValue(), "PORTAL", new ApiTask.ResultCallback<String>() {
            @Override
            public boolean handleError(int statusCode, String errorMessage, Exception e) {
                showLoginRequiredDialog();
                return true;
            }

            @Override
            public void onSuccess(String token) {
                loginWithToken(token);
            }
        });
    }

    /**
     * Calls signOutAsync with the fetched token and runs checkPinSet once it completes.
     */
    private void loginWithToken(String token) {
        PatientLoginHelper.signOutAsync(this, token, () -> checkPinSet());
    }

    /**
     * finish() removes the recorder, so back from the login screen does not return here.
     */
    private void openPortalLogin() {
        PatientLoginActivity.startDirectLogin(this);
        finish();
    }

    /**
     * Added without the back stack, so this fragment is the root and back from it leaves the
     * activity.
     */
    private void showFirstQuestion() {
        pageText.setText(String.format(getString(R.string.mood_report_question_d_of_d), 1, 2));
        getSupportFragmentManager().beginTransaction().replace(contentFrame.getId(), new MoodFirstFragment(), "content").commit();
    }

    /**
     * addToBackStack lets back return to the first question. The four animations are enter, exit,
     * pop-enter and pop-exit. The page label is updated by onBackStackChanged, not here.
     */
    private void showSecondQuestion() {
        getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(contentFrame.getId(), new MoodSecondFragment(), "content").commit();
    }

    /**
     * Undoes the hidden content frame and "submitting" text set in onActivityResult, and hides the
     * app bar and page label. This fragment is not on the back stack, so onBackPressed finishes
     * the activity from it.
     */
    private void showSubmitted() {
        contentFrame.setVisibility(View.VISIBLE);
        submittingText.setVisibility(View.GONE);
        appBar.setVisibility(View.INVISIBLE);
        pageText.setVisibility(View.INVISIBLE);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(contentFrame.getId(), new MoodSubmittedFragment(), "content").commit();
    }

    /**
     * The report is handed to PortalLauncher before the dialog appears. Because the dialog cannot
     * be cancelled, the login button is the only way out.
     */
    private void showLoginRequiredDialog() {
        PortalLauncher.setPendingMoodReport(report);

        new AlertDialog.Builder(this)
                .setTitle("Login")
                .setMessage("Your mood report has been saved. Please login to the App to submit the report")
                .setPositiveButton("login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPortalLogin();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void startPinActivity() {
        // 101 is the request code matched in onActivityResult.
        MoodPinActivity.launchForResult(this, 101);
    }

    /**
     * Also called by Retry in the error dialog. A failure logs the exception and shows that dialog
     * again, so retries can repeat until the user saves or cancels.
     */
    private void submitReport() {
        reportManager.submitReport(report, new BaseReportManager.ReportCallback() {
            @Override
            public void onError(String error, Exception e) {
                LogUtil.logException(MoodRecorderActivity.class, e);
                showSubmitErrorDialog("Error", "Failed to submit the mood report.");
            }

            @Override
            public void onSuccess() {
                LogUtil.debug(MoodRecorderActivity.class, "onSuccess: ");

                showSubmitted();
            }
        });
    }

    public MoodReport getReport() {
        return report;
    }

    @Override
    public AppbarDecorationHelper.AppbarDefinition getAppbarDefinition() {
        AppbarDecorationHelper.AppbarDefinition def = super.getAppbarDefinition();
        def.appBarColour = getResources().getColor(R.color.moodBackground);
        def.statusBarColour = getResources().getColor(R.color.moodBackground);
        def.appBarTextColour = Color.WHITE;
        return def;
    }

    /**
     * Called by the second fragment only when its grid has a value, so the NaN starting values
     * stay until the user picks a point.
     */
    void updateAffect(float positiveNegativeAffect, float energyAffect) {
        report.positiveNegativeAffect = positiveNegativeAffect;
        report.energyAffect = energyAffect;
    }

    void goToSecondQuestion() {
        showSecondQuestion();
    }

    void setMood(int mood) {
        report.mood = mood;
    }

    /**
     * The timestamp is set only here. Retry calls submitReport directly, so a retried report keeps
     * the time of the first tap on submit.
     */
    void submitMoodReport() {
        report.moodDateTime = new Date();

        UserId userId = AuthSession.instance.getCurrentUserId();
        PatientSearchResult currentUser = ServiceLocator.getInstance().getCurrentPatient();

        // Both a user id and a current patient are needed; either one missing sends the flow
        // through ensureLoggedIn.
        if (userId != null && currentUser != null) {
            submitReport();
        } else {
            LogUtil.debug(MoodRecorderActivity.class, "onSubmitMoodReport: login required");
            ensureLoggedIn();
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 101 is handled. RESULT_OK validates access; RESULT_PIN_ENTERED stores the
        // pending report and opens the portal login. Any other result code leaves the screen as it
        // is.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The question is hidden behind the "submitting" text while access is checked, and
                // showSubmitted makes it visible again.
                contentFrame.setVisibility(View.GONE);
                submittingText.setVisibility(View.VISIBLE);

                new BaseAsyncTask<Void, Void, Boolean>(this) {
                    @Override
                    protected Boolean doInBackgroundImpl(Void... voids) {
                        try {
                            // Any status other than INVALID counts as success. An exception is
                            // logged and counts as failure.
                            return PatientLoginHelper.validateAccess() != PatientLoginHelper.AccessStatus.INVALID;
                        } catch (Exception e) {
                            LogUtil.logException(MoodRecorderActivity.class, e);
                        }

                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);

                        if (success) {
                            submitReport();
                        } else {
                            showSubmitErrorDialog("Error", "Cannot login to the server. Please retry or save and submit the report later.");
                        }
                    }
                }.execute();

            } else if (resultCode == MoodPinActivity.RESULT_PIN_ENTERED) {
                PortalLauncher.setPendingMoodReport(report);
                openPortalLogin();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // finish from the last screen instead of going back to the questions
        Fragment content = getSupportFragmentManager().findFragmentByTag("content");
        if (content != null && content instanceof MoodSubmittedFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mood starts at 0, the middle of the slider range. Both affects start as NaN, which
        // MoodSecondFragment passes to its grid when it first shows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_recorder);

        bindViews();
        setTitle("Mood Report");

        // Registered before any fragment transaction, so every later back-stack change updates the
        // page label.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        reportManager = new MoodReportManager(this);
        report = new MoodReport();
        report.mood = 0;
        report.energyAffect = Float.NaN;
        report.positiveNegativeAffect = Float.NaN;

        showFirstQuestion();
    }

    /**
     * The reminder opens the recorder also when nobody is signed in: it signs in itself at submit
     * (ensureLoggedIn), so it is not sent back to the start.
     */
    @Override
    public void restartApp() {
        refreshOnResume();
    }

    @Override
    public void initAppBar() {
        super.initAppBar();
    }

    /**
     * Runs after the second question is pushed and after it is popped. It sets "1 of 2" or "2 of
     * 2" to match the fragment now tagged "content". Any other fragment is only logged.
     */
    @Override
    public void onBackStackChanged() {
        Fragment content = getSupportFragmentManager().findFragmentByTag("content");
        if (content != null) {
            if (content instanceof MoodFirstFragment) {
                pageText.setText(String.format(getString(R.string.mood_report_question_d_of_d), 1, 2));
            } else if (content instanceof MoodSecondFragment) {
                pageText.setText(String.format(getString(R.string.mood_report_question_d_of_d), 2, 2));
            } else {
                LogUtil.logJson(MoodRecorderActivity.class, content);
            }
        }
    }

    /**
     * Posted with runOnUiThread so it can be called from callbacks on any thread. Any earlier
     * alert is dismissed first so only one shows. While offline, the given text is replaced by a
     * save-later question.
     */
    public void showSubmitErrorDialog(final String title, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAlertDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(MoodRecorderActivity.this);

                builder.setTitle(title);

                if (!NetworkHelper.isNetworkAvailable()) {
                    builder.setMessage("Network is not connected. Do you want to save the report and submit later?");
                } else {
                    builder.setMessage(text);
                }

                // Save writes the report through the manager, shows a toast and closes the
                // recorder. Retry resubmits. Cancel only closes the dialog and leaves the user on
                // the current screen.
                builder.setPositiveButton(R.string.save_and_submit_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportManager.saveReport(report);

                        Toast.makeText(MoodRecorderActivity.this, "Your mood report has been saved", Toast.LENGTH_SHORT).show();

                        finish();
                    }
                });
                builder.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitReport();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);

                // While the activity is paused the dialog is built but not shown, so that error
                // goes unseen.
                if (!isPaused()) {
                    builder.create().show();
                }
            }
        });
    }
}

/*
 * Decides where the app goes after a successful PIN check and prepares the signed-in session.
 * launchPortal checks access on a background thread. For a verified user it also loads or fetches
 * the registration and, if that succeeds, starts the band service and schedules its upload and
 * mood alarms. A verified result then records the login, uploads saved seizure and mood reports
 * one at a time and opens the tile screen; an unverified result records the login and opens the
 * tile screen directly; anything else shows an error. A static pending mood report, set through
 * setPendingMoodReport, is sent after the saved reports.
 */
package com.belbemex.patientportal.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.communication.OfflineAuditManager;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;
import com.belbemex.patientportal.epilepsynet.manager.SeizureReport;
import com.belbemex.patientportal.epilepsynet.manager.SeizureReportManager;
import com.belbemex.patientportal.epilepsynet.mood.MoodReport;
import com.belbemex.patientportal.epilepsynet.mood.MoodReportManager;
import com.belbemex.patientportal.epilepsynet.registration.UserRegistrationManager;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.helpers.LoginDateTracker;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.ServiceLocator;

public class PortalLauncher {

    /**
     * Shared across calls and cleared only after a successful upload, so a failed upload leaves it
     * for the next launch.
     */
    private static MoodReport pendingMoodReport;

    public static void launchPortal(final CoreBaseActivity activity) {

        new BaseAsyncTask<Void, Void, PatientLoginHelper.AccessStatus>(activity) {
            @Override
            protected PatientLoginHelper.AccessStatus doInBackgroundImpl(Void... voids) {
                try {
                    PatientLoginHelper.AccessStatus accessStatus = PatientLoginHelper.validateAccess();
                    if (accessStatus == PatientLoginHelper.AccessStatus.VALID_VERIFIED) {
                        UserRegistrationManager registrationManager = new UserRegistrationManager(activity);

                        if (registrationManager.loadOrFetchRegistration()) {
                            BandController.startBandService(activity);
                            BandController.scheduleUploadAlarm(activity);
                            BandController.scheduleMoodReportAlarm(activity);
                        }
                    }
                    return accessStatus;
                } catch (Exception e) {
                    LogUtil.logException(this, e);
                    // Any exception yields null, which onPostExecute treats as a load failure.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PatientLoginHelper.AccessStatus accessStatus) {
                super.onPostExecute(accessStatus);

                if (accessStatus == PatientLoginHelper.AccessStatus.VALID_UNVERIFIED) {
                    openTileActivity(activity);
                } else if (accessStatus == PatientLoginHelper.AccessStatus.VALID_VERIFIED) {
                    openTileAfterUpload(activity);
                } else {
                    // The load error is skipped when an alert is already showing, so a second
                    // dialog is not stacked on it.
                    if (!activity.isAlertShowing())
                        showLoadError(activity);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void showLoadError(CoreBaseActivity activity) {
        LogUtil.error(PortalLauncher.class, "Cannot load patient");
        activity.showErrorDialog(activity.getResources().getString(R.string.core_requestTimeout),
                "Error loading patient context. Please try again.");
    }

    private static void openTileActivity(CoreBaseActivity activity) {
        // The login time is synced and set to now before the service locator is told about the
        // login.
        LoginDateTracker.INSTANCE.syncLogin(activity);
        LoginDateTracker.INSTANCE.setCurrentLogin(new Date(), activity);
        ServiceLocator.getInstance().onLogin();

        Intent intent = new Intent(activity, PatientTileActivity.class);
        activity.startActivity(intent);
    }

    private static class UploadSavedReports extends BaseAsyncTask<Void, Void, Integer> {
        @SuppressLint("StaticFieldLeak")
        private final CoreBaseActivity activity;
        /**
         * Counts only successful uploads and becomes the task's result.
         */
        private int uploadedCount = 0;

        UploadSavedReports(CoreBaseActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected Integer doInBackgroundImpl(Void[] objects) {
            SeizureReportManager manager = new SeizureReportManager(activity);
            try {
                List<SeizureReport> reports = manager.loadReports();

                if (reports != null && !reports.isEmpty()) {
                    for (final SeizureReport report : reports) {
                        if (report != null) {
                            // wait for each upload to finish before starting the next
                            final CountDownLatch latch = new CountDownLatch(1);
                            manager.submitReport(report, new BaseReportManager.ReportCallback() {
                                @Override
                                public void onSuccess() {
                                    uploadedCount++;
                                    try {
                                        // A report is deleted locally only after its upload
                                        // succeeds; a failed one stays stored for a later launch.
                                        manager.deleteReport(report);
                                    } catch (IOException e) {
                                        LogUtil.logException(this, e);
                                    }
                                    // Both callbacks must count down, or latch.await would block
                                    // this background thread indefinitely.
                                    latch.countDown();
                                }

                                @Override
                                public void onError(String errorMessage, Exception e) {
                                    latch.countDown();
                                }
                            });
                            latch.await();
                        }
                    }
                }
                // Mood reports are sent after all seizure reports, one at a time in the same way.
                MoodReportManager moodReportManager = new MoodReportManager(activity);
                List<MoodReport> moodReports = moodReportManager.loadReports();

                if (moodReports != null && !moodReports.isEmpty()) {
                    for (final MoodReport moodReport : moodReports) {
                        if (moodReport != null) {
                            final CountDownLatch latch = new CountDownLatch(1);
                            moodReportManager.submitReport(moodReport, new BaseReportManager.ReportCallback() {
                                @Override
                                public void onSuccess() {
                                    uploadedCount++;
                                    try {
                                        moodReportManager.deleteReport(moodReport);
                                    } catch (IOException e) {
                                        LogUtil.logException(this, e);
                                    }
                                    latch.countDown();
                                }

                                @Override
                                public void onError(String errorMessage, Exception e) {
                                    latch.countDown();
                                }
                            });
                            latch.await();
                        }
                    }
                }
                // The pending report is sent last and cleared from the static field only on
                // success.
                if (pendingMoodReport != null) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    moodReportManager.submitReport(pendingMoodReport, new BaseReportManager.ReportCallback() {
                        @Override
                        public void onError(String errorMessage, Exception e) {
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            uploadedCount++;
                            latch.countDown();
                            pendingMoodReport = null; // Clear the pending report after submission
                        }
                    });
                    latch.await();
                }
            } catch (Exception e) {
                // An exception stops the remaining uploads, but the count so far is still
                // returned.
                LogUtil.logException(this, e);
            }
            return uploadedCount;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static void openTileAfterUpload(CoreBaseActivity activity) {
        LoginDateTracker.INSTANCE.syncLogin(activity);
        LoginDateTracker.INSTANCE.setCurrentLogin(new Date(), activity);
        ServiceLocator.getInstance().onLogin();

        // upload reports and then open the tile activity
        new UploadSavedReports(activity) {
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Example: two reports uploaded and one failed gives 2, so the toast appears; the
                // tile screen opens in every case.
                if (integer > 0) {
                    Toast.makeText(activity, "Saved reports have been submitted.", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(activity, PatientTileActivity.class);
                activity.startActivity(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The offline audit sync starts right after the upload task is queued, without waiting for
        // it to finish.
        UserId userId = AuthSession.instance.getCurrentUserId();
        OfflineAuditManager.INSTANCE.syncOfflineAudits(activity, userId);
    }

    /**
     * Stores a mood report for the next openTileAfterUpload run; a later call replaces an earlier
     * unsent one.
     */
    public static void setPendingMoodReport(MoodReport report) {
        pendingMoodReport = report;
    }
}

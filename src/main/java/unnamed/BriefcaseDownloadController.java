/*
 * Drives a download status panel (container, progress bar, status text and two buttons) inside one
 * activity from the state of a bound offline briefcase service. An ActivityWatcher registered on
 * the application binds the service when that activity resumes and unbinds it when it pauses.
 * onConnected keeps the service, registers this object as observer and the patient-key listener,
 * and picks the first panel from currentState. After that, service callbacks redraw the panel, and
 * each drawn state rewires the click listeners, so the same two buttons can pause, resume, cancel,
 * dismiss or retry. The briefcase key comes from the current patient, read at creation and again
 * on restart.
 */
package unnamed;


import com.belbemex.core.R;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.services.BoundService;
import com.belbemex.core.services.OfflineBriefcaseService;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.DownloadManagerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class BriefcaseDownloadController implements BoundService.ServiceConnectionCallback<OfflineBriefcaseService>, OfflineBriefcaseService.BriefcaseListener {
    private FrameLayout container;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * Key of the current patient's briefcase. It stays null when no patient is selected or the
     * helper returns none, and then no per-key listener is added or removed.
     */
    private String patientKey;
    private final Activity activity;
    /**
     * Set in onConnected and null before the first connection; every use outside onConnected
     * checks for null first.
     */
    private OfflineBriefcaseService briefcaseService;
    /**
     * Returned by each bind on resume and handed back to unbind on pause.
     */
    private ServiceConnection serviceConnection;

    private BriefcaseDownloadController(final Activity relatedActivity) {
        activity = relatedActivity;

        // A missing current patient leaves patientKey null, so only the observer callbacks reach
        // this controller.
        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();
        if (patient != null) {
            patientKey = BriefcaseServiceHelper.getBriefcaseKey(relatedActivity,
                patient.getInitialPatientSearchResult());
            if (patientKey != null && briefcaseService != null) {
                briefcaseService.addListener(patientKey, completionCallback);
            }
        }

        // The views are looked up in the activity's current layout, so the content view must
        // already be set with these ids. A missing primaryButton or statusText makes the listener
        // calls below throw NullPointerException.
        progressBar = relatedActivity.findViewById(R.id.progressBar);
        container = relatedActivity.findViewById(R.id.container);
        statusText = relatedActivity.findViewById(R.id.statusText);
        primaryButton = relatedActivity.findViewById(R.id.primaryButton);
        secondaryButton = relatedActivity.findViewById(R.id.secondaryButton);

        // The panel starts out with the primary button hiding it.
        primaryButton.setOnClickListener(dismissListener);
        // Tapping the status text opens the download manager screen for this activity.
        statusText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadManagerActivity.launch(relatedActivity);
            }
        });
        // Nothing is bound here; the watcher binds on the activity's next resume. So the
        // controller should be created before the activity resumes, or the panel stays unset until
        // the resume after that. The watcher holds the controller weakly, so the application-wide
        // registration does not keep it alive.
        CoreApplication.getInstance().registerActivityLifecycleCallbacks(
            new ActivityWatcher(this));
    }

    public static BriefcaseDownloadController create(Activity activity) {
        return new BriefcaseDownloadController(activity);
    }

    /**
     * Pauses every download in the service, then draws the paused panel even when no service is
     * bound.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (briefcaseService != null) {
                briefcaseService.pauseAll();
            }
            showPausedState();
        }

    };

    /**
     * Resumes all downloads and turns the primary button back into pause. The secondary button and
     * the progress bar keep whatever state they had.
     */
    private View.OnClickListener resumeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (briefcaseService != null) {
                briefcaseService.resumeAll();
            }
            statusText.setText(ResourceIds.downloadResumed);
            primaryButton.setText(ResourceIds.pause);
            container.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setOnClickListener(cancelListener);
        }

    };

    /**
     * Cancels the current user's downloads and then reads the state back. CANCELLED or FINISHED
     * leaves only a Dismiss button. Any other state, meaning the cancel has not shown up yet,
     * redraws the downloading panel. Without a bound service nothing changes.
     */
    private View.OnClickListener downloadActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (briefcaseService != null) {
                briefcaseService.cancelForUser(AuthSession.instance.getCurrentUserId());
            }
            if (briefcaseService != null) {
                OfflineBriefcaseService.BriefcaseState state = briefcaseService.currentState();
                if (state == OfflineBriefcaseService.BriefcaseState.CANCELLED
                    || state == OfflineBriefcaseService.BriefcaseState.FINISHED) {

                    statusText.setText(ResourceIds.downloadCancelled);
                    primaryButton.setText(ResourceIds.dismiss);
                    container.setVisibility(View.VISIBLE);
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    primaryButton.setOnClickListener(dismissListener);

                } else {
                    showDownloadState();
                }
            }
        }
    };

    /**
     * Hides the whole panel. The next service callback that shows the container brings it back.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            progressBar.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
        }
    };

    /**
     * Retry starts the current patient's briefcase again through restartDownload.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            restartDownload();
        }
    };

    /**
     * Downloading panel: the primary button pauses through cancelListener and the secondary button
     * cancels through downloadActionListener.
     */
    private void showDownloadState() {
        statusText.setText(ResourceIds.downloading);
        primaryButton.setText(ResourceIds.pause);
        secondaryButton.setText(ResourceIds.cancel);
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(cancelListener);
        secondaryButton.setOnClickListener(downloadActionListener);
    }

    /**
     * Paused panel: the primary button resumes and the secondary button still cancels.
     */
    private void showPausedState() {
        statusText.setText(ResourceIds.downloadPaused);
        primaryButton.setText(ResourceIds.resume);
        secondaryButton.setText(ResourceIds.cancel);
        container.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(resumeListener);
        secondaryButton.setOnClickListener(downloadActionListener);
    }

    /**
     * Passes back the connection from the latest bind; the watcher calls this on pause and
     * bindService on resume, so the two alternate.
     */
    private void unbindService() {
        BriefcaseServiceHelper.unbind(activity, serviceConnection);
    }

    private void bindService() {
        serviceConnection = BriefcaseServiceHelper.bind(activity, this);
    }

    /**
     * Draws on the calling thread, unlike onProgress, onStoppedChanged and onError, which post
     * their view changes with runOnUiThread.
     */
    @Override
    public void onStarted() {
        showDownloadState();
    }

    /**
     * Per-patient listener, held in a field so the same instance is registered on connect and on
     * restart. When that briefcase stops it notifies the activity, but only if the activity is a
     * CorePortalBaseActivity.
     */
    private OfflineBriefcaseService.BriefcaseListenerAdapter completionCallback = new OfflineBriefcaseService.BriefcaseListenerAdapter() {
        @Override
        public void onStoppedChanged(boolean stopped) {
            super.onStoppedChanged(stopped);
            if (activity instanceof CorePortalBaseActivity) {
                CorePortalBaseActivity corePortalBaseActivity = (CorePortalBaseActivity) activity;
                corePortalBaseActivity.onBriefcaseStopped();
            }

        }
    };

    /**
     * The first panel follows the service state: PAUSED draws the paused panel, CANCELLED or
     * FINISHED hides everything, and any other state draws the downloading panel.
     */
    @Override
    public void onConnected(ComponentName name, OfflineBriefcaseService service) {
        briefcaseService = service;
        briefcaseService.addObserver(this);
        if (patientKey != null) {
            service.addListener(patientKey, completionCallback);
        }

        OfflineBriefcaseService.BriefcaseState state = briefcaseService.currentState();

        if (state == OfflineBriefcaseService.BriefcaseState.PAUSED) {
            showPausedState();
        } else if (state == OfflineBriefcaseService.BriefcaseState.CANCELLED
            || state == OfflineBriefcaseService.BriefcaseState.FINISHED) {
            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
        } else {
            showDownloadState();
        }

    }

    @Override
    public void onResumed() {
        showDownloadState();

    }

    /**
     * Undoes both registrations made in onConnected, using the service passed in rather than the
     * field.
     */
    @Override
    public void onDisconnected(ComponentName name, OfflineBriefcaseService service) {
        service.removeObserver(this);
        if (patientKey != null) {
            service.removeListener(patientKey);
        }
    }

    /**
     * Returns false with no bound service. Otherwise any state except FINISHED counts, so PAUSED
     * and CANCELLED return true.
     */
    public boolean hasUnfinishedDownload() {
        if (briefcaseService == null) {
            return false;
        }
        return briefcaseService.currentState() != OfflineBriefcaseService.BriefcaseState.FINISHED;
    }

    /**
     * Starts the current patient's briefcase and keeps the new key, registering the completion
     * listener when the service is bound. With no patient the old key stays. The panel turns to
     * downloading unless the service reports PAUSED; with no service it is left as it is.
     */
    public void restartDownload() {
        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();
        if (patient != null) {
            patientKey = BriefcaseServiceHelper.startBriefcase(activity,
                patient.getInitialPatientSearchResult());

            if (patientKey != null && briefcaseService != null) {
                briefcaseService.addListener(patientKey, completionCallback);
            }
        }

        if (briefcaseService != null
            && briefcaseService.currentState() != OfflineBriefcaseService.BriefcaseState.PAUSED) {
            showDownloadState();
        }
    }

    /**
     * Shows the container and copies progress, max and message into the bar and the text. For
     * example, progress 3 with max 10 fills the bar to 30%.
     */
    @Override
    public void onProgress(final int progress, final int max, int taskCount, final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.setMax(max);
                statusText.setText(message);
            }
        });
    }

    @Override
    public void onTasksChanged(List<OfflineBriefcaseService.BriefcaseTask> tasks) {

    }

    @Override
    public void onTaskCompleted(String key) {

    }

    @Override
    public void onPaused() {
        showPausedState();

    }

    /**
     * stopped true shows the cancelled text and false shows the complete text. Either way only a
     * Dismiss button is left and the progress bar is hidden.
     */
    @Override
    public void onStoppedChanged(final boolean stopped) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                primaryButton.setText(ResourceIds.dismiss);
                if (stopped) {
                    statusText.setText(ResourceIds.downloadCancelled);
                } else {
                    statusText.setText(ResourceIds.downloadComplete);
                }
                progressBar.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setOnClickListener(dismissListener);
            }
        });
    }

    @Override
    public void onError(final Exception error) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Only an error whose class is exactly InterruptedException is ignored; subclasses
                // and all other errors show the failed panel with Dismiss and Retry.
                if (error.getClass() != InterruptedException.class) {
                    container.setVisibility(View.VISIBLE);
                    statusText.setText(ResourceIds.downloadFailed);
                    primaryButton.setText(ResourceIds.dismiss);
                    secondaryButton.setText(ResourceIds.retry);
                    progressBar.setVisibility(View.GONE);
                    primaryButton.setOnClickListener(dismissListener);
                    secondaryButton.setOnClickListener(retryListener);
                }
            }
        });
    }

    /**
     * Forwards lifecycle events of one activity to the controller. Each callback acts only when
     * the controller is still reachable and the event's activity is the controller's own.
     */
    private static class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

        private final WeakReference<BriefcaseDownloadController> ownerRef;

        ActivityWatcher(BriefcaseDownloadController owner) {
            this.ownerRef = new WeakReference<BriefcaseDownloadController>(owner);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        /**
         * Removes this watcher from the application when the activity is destroyed; without it the
         * application would hold the watcher for its whole life.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            BriefcaseDownloadController controller = ownerRef.get();
            if (controller != null && controller.activity == activity) {
                LogUtil.debug(ActivityWatcher.class, "onActivityDestroyed: ");
                CoreApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BriefcaseDownloadController controller = ownerRef.get();
            if (controller != null && controller.activity == activity) {
                controller.unbindService();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            BriefcaseDownloadController controller = ownerRef.get();
            if (controller != null && controller.activity == activity) {
                controller.bindService();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}

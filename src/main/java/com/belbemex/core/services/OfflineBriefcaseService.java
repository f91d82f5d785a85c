/*
 * Runs queued patient-briefcase downloads as a bound foreground service. Each request is a
 * JSON-encoded TaskRequest that acts as its key. Keys arrive through startFromActivity intents
 * handled in onStartCommand, or through startTask and startWorklist called on the bound instance.
 * Each key becomes a BriefcaseDownload, and the downloads run one at a time on a shared
 * single-thread executor. The tasks, runningTasks and worklistTasks maps track queue entries, live
 * downloads and per-worklist results; pauseAll, resumeAll, cancelTasks and startTask change them
 * under the service lock. Progress and results go to one notification id, to per-key listeners
 * held weakly, and to a weak set of observers, mostly posted through the handler.
 */
package com.belbemex.core.services;


import com.belbemex.core.R;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.models.worklist.WorklistSummaryResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.ui.DownloadManagerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BriefcaseDownload;
import unnamed.BriefcaseRepository;

public class OfflineBriefcaseService extends BoundService {

    /**
     * Appended to the status text in turn, one step per throttled refresh, so the title cycles
     * through zero to three dots.
     */
    private static final String[] progressDots = {"", ".", "..", "..."};
    /**
     * Static, so every instance shares one worker thread and downloads run one after another in
     * the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Queue entries by key, in insertion order. Successful entries are removed as they settle, and
     * entries left here are counted as failures when the batch ends.
     */
    private Map<String, BriefcaseTask> tasks = Collections.synchronizedMap(new LinkedHashMap<String, BriefcaseTask>());
    /**
     * Downloads that have been submitted but not yet settled. Its size drives the n/total counter,
     * currentState and the end of the batch.
     */
    private Map<String, BriefcaseDownload> runningTasks = Collections.synchronizedMap(new LinkedHashMap<String, BriefcaseDownload>());
    /**
     * Per worklist key (name plus user), the result of each member task, which stays at the -2
     * placeholder until that task has run.
     */
    private HashMap<String, HashMap<String, Integer>> worklistTasks = new HashMap<>();
    /**
     * One listener per task key, held weakly and dropped when that task finishes.
     */
    private HashMap<String, WeakReference<BriefcaseListener>> listeners = new HashMap<>();
    /**
     * Weak synchronized set, so every loop over it holds its lock, as each loop in this class
     * does.
     */
    private final Set<BriefcaseListener> observers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BriefcaseListener, Boolean>()));
    private NotificationManager mNotifyManager;
    /**
     * The download the executor is working on. pauseAll, resumeAll and cancelTasks treat it apart
     * from the other downloads.
     */
    private BriefcaseDownload currentTask;
    private Handler handler;
    /**
     * Set by resumeAll and cleared by pauseAll and by the end of a batch. It gates the throttled
     * notification refresh.
     */
    private boolean running;
    /**
     * Set by cancelForUser and reset when a new batch starts. It selects the Download Stopped
     * notification and the CANCELLED state.
     */
    private boolean stopped;
    /**
     * Number of tasks added in the current batch. Cancelling a task that never started lowers it,
     * and it is reset to 0 when the queue empties.
     */
    private int totalTasks;
    /**
     * Finished and total child-job counts of the active job, passed on to listeners. The total
     * starts at 1, not 0.
     */
    private int progressCurrent = 0;
    private int progressTotal = 1;
    private String statusText = "Downloading patient briefcase";

    // Creating builder for notification
    private NotificationCompat.Builder buildNotification(String title,
                                                         String text) {
        Intent pauseIntent = pauseIntent(this);
        Intent stopIntent = stopIntent(this);

        // The pause and stop PendingIntents share request code 0, but their intents have different
        // actions, so they stay distinct. FLAG_UPDATE_CURRENT makes each rebuild update the
        // existing ones.
        PendingIntent pausePI = PendingIntent.getService(this, 0, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent stopPI = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = createBaseBuilder()
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.NOTIFICATION_ICON)
                .setOngoing(true)
                .addAction(
                        android.R.drawable.ic_media_pause, "pause", pausePI
                )
                .addAction(
                        android.R.drawable.ic_menu_close_clear_cancel, "stop", stopPI
                );
        return builder;
    }

    public static ServiceConnection connect(Activity activity, ServiceConnectionCallback<OfflineBriefcaseService> callback) {
        return BoundService.bindTo(activity, OfflineBriefcaseService.class, callback);
    }

    // Create initial builder for all following build process
    private NotificationCompat.Builder createBaseBuilder() {
        // Tapping any of these notifications opens the download manager screen; the builder posts
        // to the channel_download channel that onCreate creates.
        PendingIntent contentIntent = DownloadManagerActivity.createPendingIntent(this);
        return new NotificationCompat.Builder(this, "channel_download").setContentIntent(contentIntent);
    }

    /**
     * Same layout as buildNotification, with statusText as both title and text; resumeAll shows
     * it.
     */
    private NotificationCompat.Builder buildRunningNotification() {
        Intent pauseIntent = pauseIntent(this);
        Intent stopIntent = stopIntent(this);

        PendingIntent pausePI = PendingIntent.getService(this, 0, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent stopPI = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = createBaseBuilder()
                .setContentTitle(statusText)
                .setContentText(statusText)
                .setSmallIcon(R.drawable.NOTIFICATION_ICON)
                .setOngoing(true)
                .addAction(
                        android.R.drawable.ic_media_pause, "pause", pausePI
                )
                .addAction(
                        android.R.drawable.ic_menu_close_clear_cancel, "stop", stopPI
                );
        return builder;
    }

    private NotificationCompat.Builder buildStartNotification() {
        Intent pauseIntent = pauseIntent(this);
        Intent stopIntent = stopIntent(this);

        PendingIntent pausePI = PendingIntent.getService(this, 0, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent stopPI = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder build = createBaseBuilder();
        // Resets statusText so that no n/total counter left from an earlier batch appears at the
        // start.
        this.statusText = "Downloading patient briefcase";
        // Max priority and an empty vibration pattern are set only on the first notification of a
        // batch. On Android 8 and later the channel's importance governs instead of setPriority.
        build.setContentTitle("Downloading patient briefcase")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{})
                .setTicker(statusText)
                .setContentText(statusText)
                .setSmallIcon(R.drawable.NOTIFICATION_ICON)
                .setOngoing(true)
                .addAction(
                        android.R.drawable.ic_media_pause, "pause", pausePI
                )
                .addAction(
                        android.R.drawable.ic_menu_close_clear_cancel, "stop", stopPI
                );
        return build;
    }

    private NotificationCompat.Builder buildFinishedNotification(String title, String text) {
        // The setContentIntent call below replaces the download-manager intent from
        // createBaseBuilder with this one, built from an empty Intent.
        PendingIntent emptyPI = PendingIntent.getActivity(this, 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder build = createBaseBuilder();
        this.statusText = title;
        // Not ongoing and auto-cancelled, unlike the progress notifications, so the user can
        // dismiss it.
        build.setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{})
                .setTicker(statusText)
                .setAutoCancel(true)
                .setContentText(text)
                .setSmallIcon(R.drawable.NOTIFICATION_ICON)
                .setOngoing(false)
                .setContentIntent(emptyPI);
        return build;
    }

    /**
     * Called once the queue empties. Each observer gets onError when the last task was cancelled
     * with a failure, and onStoppedChanged with the stopped flag otherwise.
     */
    private void notifyTaskDone(final BriefcaseDownload task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for (BriefcaseListener listener : observers) {
                        if (listener == null) {
                            continue;
                        }
                        if (task.getFailure() != null && task.getState() == ApiJob.State.CANCELLED) {
                            listener.onError(task.getFailure());
                        } else {
                            listener.onStoppedChanged(stopped);
                        }
                    }
                }
            }
        });
    }

    private void notifyTaskError(final Exception exception, String key) {
        // Only the listener registered for this key hears the error. It is looked up now, on the
        // calling thread, and the post only delivers the error.
        WeakReference<BriefcaseListener> weakListener = listeners.get(key);
        final BriefcaseListener listener = weakListener != null ? weakListener.get() : null;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(exception);
            }
        });
    }

    /**
     * On the handler thread, the key's own listener gets the stopped flag, then every observer
     * hears that the key completed.
     */
    private void notifyTaskUpdated(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<BriefcaseListener> weakListener = listeners.get(key);
                BriefcaseListener listener = weakListener != null ? weakListener.get() : null;
                if (listener != null) {
                    listener.onStoppedChanged(stopped);
                }
                synchronized (observers) {
                    for (BriefcaseListener observer : observers) {
                        if (observer == null) {
                            continue;
                        }
                        observer.onTaskCompleted(key);
                    }
                }
            }
        });
    }

    private void notifyTaskListChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for (BriefcaseListener observer : observers) {
                        if (observer == null) {
                            continue;
                        }
                        // Each observer gets a new copy of the task list, taken when the post
                        // runs, not when it was queued.
                        observer.onTasksChanged(getTasks());
                    }
                }
            }
        });
    }

    private void saveWorklist(UserId userId, String worklistName, WorklistSummaryResult result) {
        BriefcaseRepository briefcaseRepository = BriefcaseRepository.forUser(this, userId);
        // Stores the worklist summary for the user, with the current time as its save date.
        briefcaseRepository.save(userId, worklistName, result, new Date());
    }

    public static String encodeRequest(TaskRequest request) {
        // This JSON is the task key. createTask decodes the same string, so the key both
        // identifies and describes the task.
        return JsonUtils.toJson(request);
    }

    /**
     * The key's listener gets the bare message, while observers get it under the current
     * statusText line. The counts are read from the fields when the post runs.
     */
    private void notifyProgress(final String message, final String key, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final WeakReference<BriefcaseListener> weakListener = listeners.get(key);
                final BriefcaseListener listener = weakListener != null ? weakListener.get() : null;
                if (listener != null) {
                    listener.onProgress(progressCurrent, progressTotal, progress, message);
                }
                synchronized (observers) {
                    for (BriefcaseListener observer : observers) {
                        if (observer == null) {
                            continue;
                        }
                        observer.onProgress(progressCurrent, progressTotal, progress, statusText + "\n" + message);
                    }
                }
            }
        });
    }

    private Intent pauseIntent(Context context) {
        Intent pauseIntent = new Intent(context, OfflineBriefcaseService.class);
        pauseIntent.setAction("action_pause_all");
        return pauseIntent;
    }

    private String worklistKey(String worklistName, UserId userId) {
        // Plain concatenation; the user id goes in through its toString.
        return worklistName + userId;
    }

    /**
     * Used only by the resume action of the paused notification.
     */
    private Intent resumeIntent(Context context) {
        Intent stopIntent = new Intent(context, OfflineBriefcaseService.class);
        stopIntent.setAction("action_resume_all");
        return stopIntent;
    }

    private Intent stopIntent(Context context) {
        Intent stopIntent = new Intent(context, OfflineBriefcaseService.class);
        stopIntent.setAction("action_stop_all");
        return stopIntent;
    }

    /**
     * Returns the encoded request, which is also the task key, so the caller can register a
     * listener under it. On Android 8 and later a foreground service must call startForeground
     * soon after starting; startTask does so when a batch's first task is added.
     */
    public static String startFromActivity(Activity context, TaskRequest request) {
        Intent intent = new Intent(context, OfflineBriefcaseService.class);
        String parameter = encodeRequest(request);
        intent.setAction("action_start");
        intent.putExtra("i_parameter", parameter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return parameter;
    }

    /**
     * Builds a download whose overrides feed this service. Each step updates the counters, the
     * status and a throttled notification; finishing notifies and drops the key's listener; errors
     * reach that listener.
     */
    public BriefcaseDownload createTask(final String key) {
        TaskRequest request = JsonUtils.fromJson(key, TaskRequest.class);
        return new BriefcaseDownload(getApplicationContext(), request.name, request) {

            int dotIndex;
            private long lastNotify;
            int percent = 0;

            @Override
            protected void onStep(ApiJob<?> job, String message) {
                super.onStep(job, message);

                ApiJob activeJob = getCurrentJob();
                if (activeJob != null) {
                    progressCurrent = activeJob.getFinishedCount();
                    progressTotal = activeJob.getChildCount();
                }

                // Position within the batch. With totalTasks 5 and 4 downloads still in
                // runningTasks, this is 5 - 4 + 1 = 2, giving "Downloading 2/5 Patient Briefcase".
                int progressCurrentJob = totalTasks - runningTasks.size() + 1;
                statusText = "Downloading " + progressCurrentJob + "/" + totalTasks + " Patient Briefcase";
                notifyProgress(message, key, percent);
                try {
                    long now = System.currentTimeMillis();
                    // Refreshes the notification at most once per second, and only while running,
                    // so steps that arrive after a pause do not replace the paused notification.
                    if (now - lastNotify > 1000) {
                        if (running) {
                            // Holds the service lock so the refresh does not interleave with
                            // pauseAll or resumeAll, which post their own notification under that
                            // lock.
                            synchronized (OfflineBriefcaseService.this) {

                                // dotIndex advances on each refresh: 0, 1, 2, 3 and 4 give "",
                                // ".", "..", "..." and "" again.
                                NotificationCompat.Builder builder = buildNotification(statusText + progressDots[dotIndex++ % progressDots.length], message);

                                // Every notification here uses id 2013, so each call replaces the
                                // one shown.
                                mNotifyManager.notify(2013, builder.build());
                                lastNotify = now;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Reports completion to the key's listener and to observers, then drops the
                // listener entry.
                notifyTaskUpdated(key);
                listeners.remove(key);
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
                notifyTaskError(error, key);
            }

        };
    }

    public synchronized void pauseAll() {
        running = false;
        if (currentTask != null) {
            currentTask.pause();
        }

        // Iterates a copy because the executor thread removes entries from runningTasks while this
        // runs.
        for (ApiJob job : new ArrayList<>(runningTasks.values())) {
            job.pause();
        }

        // The paused notification swaps the pause button for resume.
        NotificationCompat.Builder builder = buildPausedNotification();
        mNotifyManager.notify(2013, builder.build());

        synchronized (observers) {
            for (BriefcaseListener observer : observers) {
                if (observer == null) {
                    continue;
                }
                observer.onPaused();
            }
        }
    }

    public void addObserver(BriefcaseListener listener) {
        observers.add(listener);
    }

    public synchronized void resumeAll() {
        running = true;
        // Other pending jobs are resumed first and the current download last.
        BriefcaseDownload currentJob = currentTask;
        for (ApiJob<?> job : new ArrayList<>(runningTasks.values())) {
            if (job != currentJob) { // resume background pending jobs
                job.resume();
            }
        }
        if (currentJob != null) {
            currentJob.resume();
        }

        NotificationCompat.Builder builder = buildRunningNotification();
        mNotifyManager.notify(2013, builder.build());

        synchronized (observers) {
            for (BriefcaseListener observer : observers) {
                if (observer == null) {
                    continue;
                }
                observer.onResumed();
            }
        }
    }

    /**
     * An empty runningTasks means idle: CANCELLED if the last batch was stopped, and FINISHED
     * otherwise, including before any task has run. While tasks are pending, the running flag
     * chooses between RUNNING and PAUSED.
     */
    public BriefcaseState currentState() {
        if (runningTasks.isEmpty()) {
            if (stopped) {
                return BriefcaseState.CANCELLED;
            } else {
                return BriefcaseState.FINISHED;
            }
        }
        if (running) {
            return BriefcaseState.RUNNING;
        }
        return BriefcaseState.PAUSED;
    }

    public void addListener(String key, BriefcaseListener listener) {
        // One listener per key; adding another under the same key replaces it.
        listeners.put(key, new WeakReference<>(listener));
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    public ArrayList<BriefcaseTask> getTasks() {
        // Returns a copy in queue order, so later queue changes do not show in it.
        return new ArrayList<>(tasks.values());
    }

    /**
     * Runs under the service lock, called from onStartCommand, startWorklist or a bound client. A
     * key that is already downloading is ignored. An old entry that failed or was cancelled is
     * replaced, while a waiting, running or successful entry blocks the add. The batch's first
     * task puts the service in the foreground.
     */
    public synchronized void startTask(final String key) {
        if (runningTasks.containsKey(key)) {
            LogUtil.debug(this, "task already running");
            return;
        }

        final BriefcaseDownload task = createTask(key);
        final TaskRequest request = task.getRequest();

        BriefcaseTask taskEntry = tasks.get(key);
        if (taskEntry == null) {
            taskEntry = new BriefcaseTask(key, request);
        } else {
            switch (taskEntry.state) {
                case FAIL:
                case CANCELLED:
                    tasks.remove(key);
                    taskEntry = new BriefcaseTask(key, request);
                    // continue to add task
                    break;
                case WAITING:
                case RUNNING:
                // A SUCCESS entry can remain only when it belongs to a worklist that has not fully
                // settled, so it blocks a re-download until then.
                case SUCCESS:
                    LogUtil.debug(this, "task already added");
                    return;
            }
        }

        final BriefcaseTask entry = taskEntry;
        tasks.put(key, entry);
        runningTasks.put(key, task);
        // totalTasks counts up within a batch; reaching 1 means the queue had emptied, so a new
        // batch starts here.
        totalTasks++;

        // starting service
        if (totalTasks == 1) {
            stopped = false;
            NotificationCompat.Builder builder = buildStartNotification();
            // Uses the same id 2013 as every later update, so those updates refresh this
            // foreground notification.
            startForeground(2013, builder.build());
            synchronized (observers) {
                for (BriefcaseListener observer : observers) {
                    if (observer == null) {
                        continue;
                    }
                    observer.onStarted();
                }
            }
        }

        // starting new task
        synchronized (observers) {
            for (BriefcaseListener observer : observers) {
                if (observer == null) {
                    continue;
                }
                observer.onResumed();
            }
        }

        // add task to queue and start processing if queue is free
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() {

                // Runs on the executor thread, after every task submitted before it has finished.
                // running stays as startTask, pauseAll and resumeAll set it: a pause made while
                // this task waited in the queue holds.
                currentTask = task;
                entry.state = BriefcaseTask.TaskState.RUNNING;
                // With no network the task is marked FAIL without starting, and its result stays
                // at -2.
                if (NetworkHelper.isNetworkAvailable()) {
                    task.start();
                    task.awaitAll();
                    // The outcome is read after awaitAll returns: a cancelled state comes first,
                    // then a failure means FAIL, and otherwise the task is SUCCESS.
                    if (task.getState() == ApiJob.State.CANCELLED) {
                        entry.state = BriefcaseTask.TaskState.CANCELLED;
                    } else if (task.getFailure() != null) {
                        entry.state = BriefcaseTask.TaskState.FAIL;
                    } else {
                        entry.state = BriefcaseTask.TaskState.SUCCESS;
                    }
                    entry.result = task.getResult();
                } else {
                    entry.state = BriefcaseTask.TaskState.FAIL;
                }
                // A cancelled task skips this bookkeeping, because cancelTasks removes its entries
                // itself.
                if (entry.state != BriefcaseTask.TaskState.CANCELLED) {

                    if (request.worklistName != null) {
                        String worklistKey = worklistKey(request.worklistName, request.userId);
                        synchronized (OfflineBriefcaseService.this) {
                        // worklistTasks is a plain HashMap, so it is read and changed only under
                        // the service lock, as startWorklist and cancelTasks also do.
                        HashMap<String, Integer> worklist = worklistTasks.get(worklistKey);
                        if (worklist != null) {
                            worklist.put(key, task.getResult()); // saving task result in worklist

                            // The worklist settles only once no member is still at -2. Successful
                            // or cancelled entries then leave tasks, the worklist is dropped when
                            // none is left in another state, and the summary is saved either way.
                            // Example: with members a and b, a's finish does nothing while b is
                            // -2; b's finish checks both entries.
                            if (!worklist.values().contains(-2)) {
                                boolean completed = true;
                                for (String taskName : worklist.keySet()) {
                                    BriefcaseTask queueEntry = tasks.get(taskName);
                                    // Members with no queue entry are skipped; they neither block
                                    // completion nor get removed.
                                    if (queueEntry == null) {
                                        continue;
                                    } else if (queueEntry.state == BriefcaseTask.TaskState.SUCCESS || queueEntry.state == BriefcaseTask.TaskState.CANCELLED) {
                                        tasks.remove(taskName);
                                    } else {
                                        completed = false;
                                    }
                                }
                                if (completed) {
                                    worklistTasks.remove(worklistKey);
                                }
                                // save worklist
                                saveWorklist(request.userId, request.worklistName, request.worklist);
                            }
                        }
                        }
                    } else if (entry.state == BriefcaseTask.TaskState.SUCCESS) {
                        // remove task if it was success
                        tasks.remove(key);
                    }

                    // remove task from running tasks
                    runningTasks.remove(key);
                    // Only tasks that were not cancelled are removed and announced here.
                    notifyTaskListChanged();
                }

                // The batch ends when nothing is left in runningTasks.
                if (runningTasks.isEmpty()) { // Service is ending
                    currentTask = null;
                    running = false;
                    // Removes the ongoing foreground notification; the finished notification is
                    // then posted under the same id as an ordinary, dismissible one.
                    stopForeground(true);

                    // Entries still in tasks are counted as failures. Example: totalTasks 5 with 2
                    // left gives "3 task success, with 2 task fail"; 0 left gives "All download
                    // success"; 5 left gives "Download Unsuccessful".
                    int tasksCount = tasks.size();

                    NotificationCompat.Builder builder;
                    if (stopped) {
                        builder = buildFinishedNotification("Download Stopped", "");
                    } else {
                        int successCount = totalTasks - tasksCount;
                        if (tasksCount == 0) {
                            builder = buildFinishedNotification("Download Completed", "All download success");
                        } else if (successCount > 0) {
                            builder = buildFinishedNotification("Download Completed", String.format(
                                    Locale.UK,
                                    "%d task success, with %d task fail",
                                    successCount,
                                    tasksCount
                            ));
                        } else {
                            builder = buildFinishedNotification("Download Unsuccessful", "");
                        }
                    }
                    mNotifyManager.notify(2013, builder.build());
                    // Resets the count so the next startTask counts from 1 and goes to the
                    // foreground again.
                    totalTasks = 0;
                    notifyTaskDone(task);
                }
                return null;
            }
        });

        // we are starting service background
        resumeAll();
    }

    /**
     * Registers every id with the -2 placeholder under the worklist key, then starts each one. A
     * null name starts the tasks with no worklist tracking. Calling again with the same name and
     * user replaces the earlier map.
     */
    public synchronized void startWorklist(String[] taskIds, String worklistName, UserId userId) {
        if (worklistName != null) {
            HashMap<String, Integer> worklist = new HashMap<>();
            this.worklistTasks.put(worklistKey(worklistName, userId), worklist);
            for (String id : taskIds) {
                worklist.put(id, -2);
            }
        }
        for (String id : taskIds) {
            startTask(id);
        }
        notifyTaskListChanged();
    }

    public synchronized void cancelForUser(UserId userId) {
        // Set even when the user has nothing running, so the finished notification of the current
        // batch reads Download Stopped. Only downloads whose request carries this userId are
        // cancelled.
        stopped = true;
        List<String> taskList = new ArrayList<>(runningTasks.size());
        for (Map.Entry<String, BriefcaseDownload> entry : new ArrayList<>(runningTasks.entrySet())) {
            if (entry.getValue().getRequest().userId.equals(userId)) {
                taskList.add(entry.getKey());
            }
        }

        cancelTasks(taskList);
    }

    /**
     * Other downloads are cancelled right away, and the current one only after the loop. A
     * download still NEW lowers totalTasks; otherwise, once removed from tasks, it would be
     * counted as a success in the final notification.
     */
    public synchronized void cancelTasks(List<String> tasksIds) {
        BriefcaseDownload currentJob = null;
        for (String taskKey : tasksIds) {
            BriefcaseDownload task = runningTasks.get(taskKey);
            if (task == currentTask) {
                currentJob = task;
            } else if (task != null) {
                if (task.getState() == ApiJob.State.NEW) { // calculate new limit
                    totalTasks--;
                }
                task.cancel();
            }

            // The worklist slot and the running entry are removed only when the key had a queue
            // entry, and the worklist map goes once it is empty.
            BriefcaseTask remove = tasks.remove(taskKey);
            if (remove != null) {
                String worklistKey = worklistKey(remove.request.worklistName, remove.request.userId);
                if (remove.request.worklistName != null) {
                    HashMap<String, Integer> worklistTasks = this.worklistTasks.get(worklistKey);
                    if (worklistTasks != null) {
                        worklistTasks.remove(taskKey);
                        if (worklistTasks.isEmpty()) {
                            this.worklistTasks.remove(worklistKey);
                        }
                    }
                }
                runningTasks.remove(taskKey);
            }
        }

        if (currentJob != null) {
            currentJob.cancel();
        }

        notifyTaskListChanged();
    }

    public void removeObserver(BriefcaseListener listener) {
        observers.remove(listener);
    }

    /**
     * Creates the low-importance download channel on Android 8 and later, and the Handler that
     * every notify method posts to. A Service's onCreate runs on the main thread, so posted
     * callbacks run there.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "channel_download",
                    "Download",
                    NotificationManager.IMPORTANCE_LOW
            );
            // Configure the notification channel.
            notificationChannel.setDescription("Notification of the download manager");
            mNotifyManager.createNotificationChannel(notificationChannel);
        }
        this.handler = new Handler();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        switch (action) {
            case "action_start": {
                String parameter = intent.getStringExtra("i_parameter");
                startTask(parameter);
                notifyTaskListChanged();
                break;
            }
            case "action_start_multi": {
                String[] parameters = intent.getStringArrayExtra("parameter_multi");
                String worklistName = intent.getStringExtra("worklist_name");
                UserId userId = new UserId(intent.getStringExtra("userId"));
                startWorklist(parameters, worklistName, userId);
                break;
            }

            case "action_stop_all": {
                UserId userId = AuthSession.instance.getCurrentUserId();
                if (userId != null) {
                    cancelForUser(userId);
                }
                break;
            }
            case "action_pause_all": {
                pauseAll();
                break;
            }
            case "action_resume_all": {
                resumeAll();
                break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Its resume action sends action_resume_all in place of pause, and its text keeps the last
     * statusText.
     */
    public NotificationCompat.Builder buildPausedNotification() {
        Intent resumeIntent = resumeIntent(this);
        Intent stopIntent = stopIntent(this);

        PendingIntent pausePI = PendingIntent.getService(this, 0, resumeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent stopPI = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = createBaseBuilder()
                .setContentTitle("Briefcase Download Paused")
                .setContentText(statusText)
                .setSmallIcon(R.drawable.NOTIFICATION_ICON)
                .setOngoing(true)
                .addAction(
                        android.R.drawable.ic_media_play, "resume", pausePI
                )
                .addAction(
                        android.R.drawable.ic_menu_close_clear_cancel, "stop", stopPI
                );
        return builder;

    }

    /**
     * Summary of the whole queue, as returned by currentState.
     */
    public enum BriefcaseState {RUNNING, CANCELLED, FINISHED, PAUSED}

    /**
     * Most callbacks run on the handler thread. onStarted, onResumed and onPaused run on the
     * thread that called startTask, resumeAll or pauseAll.
     */
    public interface BriefcaseListener {
        void onStarted();

        void onResumed();

        void onTasksChanged(List<BriefcaseTask> tasks);

        void onProgress(int current, int total, int percent, String message);

        void onTaskCompleted(String key);

        void onPaused();

        void onStoppedChanged(boolean stopped);

        void onError(Exception e);
    }

    /**
     * Queue entry for one key. It starts WAITING with result -2, and the executor moves it through
     * RUNNING to SUCCESS, FAIL or CANCELLED. taskId comes from a counter shared across the
     * process, so a replacing entry gets a new id.
     */
    public static class BriefcaseTask {

        private final static AtomicInteger idCounter = new AtomicInteger();
        public final TaskRequest request;
        public final String key;
        public final int taskId;
        public TaskState state = TaskState.WAITING;
        public int result = -2;

        public BriefcaseTask(String key, TaskRequest request) {
            this.key = key;
            this.request = request;
            this.taskId = idCounter.incrementAndGet();
        }

        public enum TaskState {WAITING, RUNNING, SUCCESS, FAIL, CANCELLED}
    }

    /**
     * Empty callbacks, so a listener overrides only the ones it needs.
     */
    public static class BriefcaseListenerAdapter implements BriefcaseListener {

        @Override
        public void onStarted() {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onTasksChanged(List<BriefcaseTask> tasks) {

        }

        @Override
        public void onProgress(int current, int total, int percent, String message) {

        }

        @Override
        public void onTaskCompleted(String key) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStoppedChanged(boolean stopped) {

        }

        @Override
        public void onError(Exception e) {

        }
    }

    /**
     * Encoded to JSON to form the task key, so requests that encode the same way share one key and
     * one queue entry.
     */
    public static class TaskRequest {

        public PatientSearchResult patient;
        public CommsBroker.RequestProperties properties;
        public String name;

        public WorklistSummaryResult worklist;
        public String worklistName;
        /**
         * Together with worklistName it forms the worklist key; cancelForUser matches downloads on
         * it.
         */
        public UserId userId;
    }

}

/*
 * Uploads recorded seizure data files and this service's own log files to a server on a background
 * thread running in the foreground, then cleans up the files that went through. An "upload" start
 * command, built by buildUploadIntent, starts the worker thread when the network is available, and
 * otherwise posts a tap-to-retry notification. The worker stops the band services and splits any
 * file over 2097152 bytes into chunks that each repeat the header line. It then queues every data
 * and log file, with its start and end times, into a sorted set, and polls and uploads them one at
 * a time. Each uploaded file is deleted, along with any folder it leaves empty. Progress and the
 * final tally share notification id 2015, and the band service is started again at the end.
 */
package com.belbemex.patientportal.epilepsynet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.FileLogger;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.services.BoundService;
import com.belbemex.patientportal.epilepsynet.api.LogActivity;
import com.belbemex.patientportal.epilepsynet.registration.RegistrationData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpilepsySeizureDataUploadService extends BoundService {

    /**
     * Matches names made by splitLargeFiles, so each chunk keeps its source's data type. For
     * example, "accel_split_3" captures "accel". The lazy group must still be followed by
     * "_split_" and at least one more character.
     */
    private static final Pattern splitPattern = Pattern.compile("(.+?)_split_.+");
    /**
     * Obtained in onCreate and used from the worker thread for the progress and result
     * notifications.
     */
    private NotificationManager notificationManager;


    /**
     * Created in onCreate. Its log directory is also scanned for files to upload, and each upload
     * outcome is written to it.
     */
    private FileLogger logger;

    /**
     * Work queue filled by the two queue methods and drained by the worker thread. Entries are
     * ordered by file path and then by user id, so the same file queued twice for one user is kept
     * only once, and pollFirst hands out files in path order.
     */
    private ConcurrentSkipListSet<LogActivity.Parameters> pendingUploads = new ConcurrentSkipListSet<>(new Comparator<LogActivity.Parameters>() {
        @Override
        public int compare(LogActivity.Parameters o1, LogActivity.Parameters o2) {
            int result = o1.filePath.compareTo(o2.filePath);
            if (result == 0) {
                result = o1.userId.compareTo(o2.userId);
            }
            return result;
        }
    });

    /**
     * Queues each file of the log directory as an "AndroidLogFile" event. A file that cannot be
     * read or parsed is logged and skipped, so it does not stop the rest.
     */
    private void queueLogFiles(String userId, File logDir) {

        for (File logFile : logDir.listFiles()) {
            try {
                // For example, "upload_split_0.txt" gives the data type "upload".
                String fileName = getDataTypeFromFile(logFile);
                LogActivity.Parameters parameters = new LogActivity.Parameters();
                parameters.dataType = fileName;
                parameters.userId = userId;
                parameters.filePath = logFile.getAbsolutePath();
                parameters.eventType = "AndroidLogFile";
                readLogFileTimes(parameters);
                pendingUploads.add(parameters);
            } catch (Exception e) {
                LogUtil.logException(this, e);
            }
        }
    }

    /**
     * Walks a two-level tree: each child of dataDir is an interval folder, and each file inside it
     * is queued. A null listing, at either level, is skipped.
     */
    private void queueSeizureFiles(String userId, String dataDir) {

        File dataRootDir = new File(dataDir);
        File[] dataTimeIntervalDirs = dataRootDir.listFiles();
        if (dataTimeIntervalDirs == null) {
            return;
        }
        for (File dataTimeIntervalDir : dataTimeIntervalDirs) {
            File[] dataFiles = dataTimeIntervalDir.listFiles();
            if (dataFiles == null) {
                continue;
            }
            for (File dataFile : dataFiles) {
                try {
                    String fileName = getDataTypeFromFile(dataFile);
                    LogActivity.Parameters parameters = new LogActivity.Parameters();
                    parameters.dataType = fileName;
                    parameters.userId = userId;
                    parameters.filePath = dataFile.getAbsolutePath();
                    // Takes the log branch only when the data type is a substring of
                    // "tracelog.txt", for example "tracelog". Every other file is read as
                    // comma-separated seizure data with a timestamp column.
                    if ("tracelog.txt".contains(fileName)) {
                        parameters.eventType = "AndroidLogFile";
                        readLogFileTimes(parameters);
                    } else {
                        parameters.eventType = "Seizure";
                        readSeizureFileTimes(parameters);
                    }
                    pendingUploads.add(parameters);
                } catch (Exception e) {
                    LogUtil.logException(this, e);
                }
            }
        }
    }

    /**
     * Keeps the text before the first dot, then drops any split suffix. So "hr_split_2.csv" and
     * "hr.csv" both give "hr", and chunks are grouped with their source's type.
     */
    private String getDataTypeFromFile(File dataFile) {
        String[] parts = dataFile.getName().split("\\.");
        String fileName = parts[0];
        Matcher splitNameMatcher = splitPattern.matcher(fileName);
        if (splitNameMatcher.matches()) {
            fileName = splitNameMatcher.group(1);
        }
        return fileName;
    }


    /**
     * Shown when no network is found at start. Both the action and a tap restart this service with
     * a fresh upload intent, and FLAG_ONE_SHOT lets that pending intent fire only once. When
     * buildUploadIntent returns null, the notification has no action and no tap target.
     */
    private Notification buildRetryNotification() {
        String channelId = "channel_seizure_upload";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        String appName = getResources().getString(R.string.app_label_name);
        String message = "Cannot upload seizure data. Tap to retry.";

        Intent intent = buildUploadIntent(getApplicationContext());
        if (intent != null) {
            PendingIntent pendingIntent = PendingIntent.getService(this, 3011,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_cloud_upload, "Retry", pendingIntent);
            builder.setContentIntent(pendingIntent);
        }

        return builder.setPriority(2)
                .setVibrate(new long[0])
                .setTicker(message)
                .setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher_action_bar)
                .setOngoing(false)
                .build();
    }

    /**
     * Returns null when the stored raw data directory or the registration data is absent, so
     * callers must check for null. The registration's firstName is sent as the "seizureDataId"
     * extra, which onStartCommand reads back as the user id.
     */
    public static Intent buildUploadIntent(Context context) {
        Intent result = null;
        EpilepsyPreferences prefs = new EpilepsyPreferences(context);
        String dataDir = prefs.getRawDataDirPath();
        RegistrationData data = prefs.getRegistrationData();
        if (dataDir != null && data != null) {
            result = new Intent(context, EpilepsySeizureDataUploadService.class);
            result.setAction("upload");
            result.putExtra("seizureDataId", data.firstName);
            result.putExtra("dataPath", dataDir);
        }
        return result;
    }

    /**
     * Has three states. While hasUpload is false it shows an indeterminate bar. While items remain
     * queued it shows a determinate bar, and once the queue is empty it shows a finished message.
     * For example, uploadTotal 10 with 4 entries still queued shows "6/10 data uploading". The
     * notification is ongoing only while items remain.
     */
    private Notification buildProgressNotification(boolean hasUpload) {
        String channelId = "channel_seizure_upload";
        boolean uploading = !pendingUploads.isEmpty();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        String appName = getResources().getString(R.string.app_label_name);
        String message;

        if (!hasUpload) {
            message = "Preparing data upload";
            builder.setProgress(0, 0, true);
        } else if (uploading) {
            int current = uploadTotal - pendingUploads.size();
            message = String.format(Locale.UK, "%d/%d data uploading", current, uploadTotal);
            builder.setProgress(uploadTotal, current, false);
        } else {
            message = "Data upload finished";
            builder.setProgress(0, 0, false);
        }

        return builder.setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher_action_bar)
                .setOngoing(uploading)
                .build();
    }

    /**
     * The start time is the first tab-separated field of the first line, taken as it is. The end
     * time is the file's last-modified time, formatted as ISO. If the file is empty, readLine
     * returns null and the split throws; the caller logs this and skips the file.
     */
    private void readLogFileTimes(LogActivity.Parameters parameters) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(parameters.filePath));
        try {
            String firstLine = br.readLine();
            String[] parts = firstLine.split("\t");
            parameters.logStarted = parts[0];
            parameters.logEnded = DateUtils.formatIso(new Date(new File(parameters.filePath).lastModified()));
        } finally {
            br.close();
        }
    }

    /**
     * Finds the "timestamp" column in the header and falls back to column 0 when it is absent. It
     * then reads epoch-millisecond values from that column in the first data row and the last row.
     * For example, the header "x,timestamp" puts the times in column 1.
     */
    private void readSeizureFileTimes(LogActivity.Parameters parameters) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(parameters.filePath));
        try {
            String heading = br.readLine();
            String[] headingParts = heading.split(",");
            int timeStampIndex = 0;
            for (int i = 0; i < headingParts.length; i++) {
                if ("timestamp".equals(headingParts[i])) {
                    timeStampIndex = i;
                    break;
                }
            }

            String firstLine = br.readLine();
            String[] parts = firstLine.split(",");
            parameters.logStarted = DateUtils.formatIso(new Date(Long.parseLong(parts[timeStampIndex])));

            // Ends holding the last line read before the end of the stream, whatever it contains.
            // With only one data row it stays the first row, so the start and end times match.
            String currentLine = firstLine;
            String lastNonEmpty = firstLine;
            while (currentLine != null) {
                lastNonEmpty = currentLine;
                currentLine = br.readLine();
            }

            String[] endParts = lastNonEmpty.split(",");
            parameters.logEnded = DateUtils.formatIso(new Date(Long.parseLong(endParts[timeStampIndex])));
        } finally {
            br.close();
        }
    }

    /**
     * Splits each file in the folder that is larger than 2097152 bytes into name_split_N.ext
     * chunks, each starting with the source's header line, then deletes the source. A path that is
     * not a directory is ignored.
     */
    private void splitLargeFiles(File fileOrDir) {
        if (!fileOrDir.isDirectory()) {
            return;
        }

        for (File sourceFile : fileOrDir.listFiles()) {
            BufferedReader br = null;
            BufferedWriter bw = null;
            try {
                // Only the first two dot-separated parts are used, so "a.b.c" gives the name "a"
                // and the extension "b". A name with no dot throws at parts[1]; this is logged and
                // the file is left unsplit.
                if (sourceFile.length() > 2097152L) {
                    String[] parts = sourceFile.getName().split("\\.");
                    String name = parts[0];
                    String extension = parts[1];
                    FileReader fr = new FileReader(sourceFile);
                    br = new BufferedReader(fr);
                    long sizeCounter = 0;
                    int splitCounter = 0;
                    String heading = br.readLine();
                    String splitName = String.format(Locale.UK, "%s_split_%d.%s", name, splitCounter, extension);
                    File splitFile = new File(sourceFile.getParent(), splitName);
                    splitFile.createNewFile();
                    FileWriter fileWriter = new FileWriter(splitFile);
                    bw = new BufferedWriter(fileWriter);
                    bw.write(heading);
                    bw.write("\n");
                    // The size counts characters plus one per newline, not encoded bytes.
                    sizeCounter += heading.length() + 1;

                    String line = br.readLine();
                    while (line != null) {
                        // The limit is checked before each line is written, so a chunk closes only
                        // after its count has passed 2097152. For example, a count of 2097100 plus
                        // a 100-character line reaches 2097201, and the next line opens chunk 1.
                        if (sizeCounter > 2097152L) {
                            bw.close();
                            splitCounter++;
                            splitName = String.format(Locale.UK, "%s_split_%d.%s", name, splitCounter, extension);
                            splitFile = new File(sourceFile.getParent(), splitName);
                            splitFile.createNewFile();
                            String splitFilePath = splitFile.getAbsolutePath();
                            LogUtil.debug(EpilepsySeizureDataUploadService.class, "splitFile: " + splitFilePath);
                            fileWriter = new FileWriter(splitFile);
                            bw = new BufferedWriter(fileWriter);
                            bw.write(heading);
                            bw.write("\n");
                            sizeCounter = heading.length() + 1;
                        }
                        bw.write(line);
                        bw.write("\n");
                        sizeCounter += line.length() + 1;
                        line = br.readLine();
                    }
                    bw.close();
                    // The source is removed only after the last chunk is closed. If an exception
                    // occurs, the source is kept, and any chunks already written stay beside it.
                    sourceFile.delete();
                }
            } catch (Exception e) {
                LogUtil.logException(this, e);
            } finally {
                // Releases the reader in every case. On success bw was already closed, and closing
                // a BufferedWriter a second time does nothing.
                closeQuietly(br);
                closeQuietly(bw);
            }
        }
    }

    /**
     * Swallows close failures, so the cleanup in a finally block cannot replace the original
     * exception or break the caller's loop.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Applies splitLargeFiles to each interval folder under dataDir, and does nothing when the
     * root cannot be listed.
     */
    private void splitLargeFilesIn(String dataDir) {
        File dataRootDir = new File(dataDir);
        File[] dataTimeIntervalDirs = dataRootDir.listFiles();
        if (dataTimeIntervalDirs == null) {
            return;
        }
        for (File dataTimeIntervalDir : dataTimeIntervalDirs) {
            splitLargeFiles(dataTimeIntervalDir);
        }
    }

    /**
     * Set once both queues are filled, then read by the progress and result notifications.
     */
    private int uploadTotal;

    /**
     * Non-null while a run is active. The synchronized check below makes a second upload command
     * during a run do nothing.
     */
    private Thread uploadThread;

    private synchronized void startUploadThread(final String userId, final String dataDir) {
        if (uploadThread != null) {
            // upload already in progress
            return;
        }
        uploadThread = new Thread() {
            // Uploads one queued file synchronously through LogActivity and returns true on
            // success. A null response or any thrown exception counts as a failure. The callbacks
            // only write the outcome to the file log.
            boolean uploadParameters(LogActivity.Parameters parameters) {
                ApiTask<String> apiTask = new LogActivity(parameters);
                apiTask.getApiControl().logRequests = true;
                apiTask.getApiControl().notifyOnUi = false;
                apiTask.setResultHandler(new ApiTask.ResultCallback<String>() {
                    @Override
                    public boolean handleError(int code, String errorMessage, Exception exception) {
                        logger.log("LogActivity", String.format(Locale.UK, "Fail to upload %s, response from server: (error %d) %s ", parameters.filePath, code, errorMessage));
                        LogUtil.logException(this, exception);
                        return true;
                    }

                    @Override
                    public void onSuccess(String result) {
                        logger.log("LogActivity", String.format(Locale.UK, "Successfully uploaded %s, response from server: %s ", parameters.filePath, result));
                    }
                });
                boolean result = true;
                try {
                    String response = apiTask.call();
                    if (response == null) {
                        result = false;
                    }
                } catch (Exception e) {
                    LogUtil.logException(this, e);
                    result = false;
                }
                return result;
            }

            @Override
            public void run() {
                // Band services stay stopped for the whole run and are started again after the
                // queue is drained, however many uploads fail.
                BandController.stopBandServices(EpilepsySeizureDataUploadService.this);
                int failCount = 0;
                // Goes foreground in the "Preparing" state before the slow split and scan steps.
                // The same id is reused for progress, retry and result, so each one replaces the
                // last.
                startForeground(2015, buildProgressNotification(false));
                // Splitting must come before queueing. Otherwise a large source would be queued
                // and then deleted by the split; this way its chunks are queued instead.
                splitLargeFilesIn(dataDir);
                queueSeizureFiles(userId, dataDir);
                File logDir = logger.getLogDir();
                splitLargeFiles(logDir);
                queueLogFiles(userId, logDir);
                // For example, 3 data files plus 2 log files give a total of 5.
                uploadTotal = pendingUploads.size();
                notificationManager.notify(2015, buildProgressNotification(true));
                LogActivity.Parameters parameters = pendingUploads.pollFirst();
                while (parameters != null) {
                    // Only a successful upload deletes its file. A failed file stays on disk for a
                    // later run and only raises failCount.
                    if (uploadParameters(parameters)) {
                        // delete the file
                        File dataFile = new File(parameters.filePath);
                        boolean deleteResult = dataFile.delete();
                        LogUtil.debug(this, "Data File delete result:" + deleteResult + "\t" + parameters.filePath);
                        // This local variable shadows the dataDir parameter and names the uploaded
                        // file's own folder. That folder is removed once it is empty, which
                        // applies to the logger's directory as well.
                        File dataDir = dataFile.getParentFile();
                        if (dataDir.list().length == 0) {
                            deleteResult = dataDir.delete();
                            LogUtil.debug(this, "Data File delete result:" + deleteResult + "\t" + parameters.filePath);
                        }
                    } else {
                        failCount++;
                    }
                    notificationManager.notify(2015, buildProgressNotification(true));
                    parameters = pendingUploads.pollFirst();
                }
                BandController.startBandService(EpilepsySeizureDataUploadService.this);
                // Cleared before stopping, so a later start command can launch a new run.
                uploadThread = null;
                stopForeground(true);
                stopSelf();
                // Posted after stopForeground(true) has removed the progress notification, using
                // the same id. For example, a total of 5 with failCount 2 shows "3/5 data has been
                // uploaded".
                notificationManager.notify(2015, buildResultNotification(uploadTotal, failCount));
            }
        };
        uploadThread.start();
    }

    /**
     * A total of 0 reports that nothing was uploaded. No failures gives "All N", and otherwise it
     * shows successes over total.
     */
    private Notification buildResultNotification(int total, int failCount) {
        String channelId = "channel_seizure_upload";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        String appName = getResources().getString(R.string.app_label_name);
        String message;

        if (total == 0) {
            message = "No data has been uploaded";
        } else if (failCount == 0) {
            message = String.format(Locale.UK, "All %d data has been successfully uploaded", total);
        } else {
            message = String.format(Locale.UK, "%d/%d data has been uploaded", total - failCount, total);
        }

        return builder.setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher_action_bar)
                .setOngoing(false)
                .build();
    }

    private void startUpload(String userId, String dataDir) {

        startUploadThread(userId, dataDir);
    }

    /**
     * On API 26 and above, creates the high-importance channel that every notification of this
     * service posts to, and creates the file logger. Both are needed before any start command
     * arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                (notificationManager != null)) {
            String channelId = "channel_seizure_upload";
            String channelName = "Upload Band Data";
            String description = "Notification of the data upload service";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }
        logger = new FileLogger(this, "SeizureDataUploadLog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.log("UploadService", "Service stopped");
    }

    /**
     * Only the "upload" action does any work; other actions fall through the switch and just
     * return. START_NOT_STICKY keeps the system from restarting the service after it is killed, so
     * an interrupted run waits for the next command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        logger.log("UploadService", "Service started");
        String action = intent.getAction();

        switch (action) {
            case "upload":
                String userId = intent.getStringExtra("seizureDataId");
                String dataDir = intent.getStringExtra("dataPath");
                // The network is checked only once, at the start. If the network drops during the
                // run, that shows up as failures of individual files.
                if (NetworkHelper.isNetworkAvailable()) {
                    logger.log("UploadService", "Network connected, start upload service now");
                    startUpload(userId, dataDir);
                } else {
                    logger.log("UploadService", "No network, upload service not started");
                    notificationManager.notify(2015, buildRetryNotification());
                }
        }

        return START_NOT_STICKY;
    }
}

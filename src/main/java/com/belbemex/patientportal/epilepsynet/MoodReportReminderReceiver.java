/*
 * Posts a daily mood-report reminder when its broadcast arrives. It exits early when mood reports
 * are disabled, no registration is stored, or a report was already recorded on the current local
 * calendar day. Otherwise it makes sure the reminder channel exists and posts a notification that
 * opens the mood recorder.
 */
package com.belbemex.patientportal.epilepsynet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.graphnethealth.mygmphr.R;
import com.belbemex.patientportal.epilepsynet.mood.MoodRecorderActivity;
import com.belbemex.patientportal.epilepsynet.registration.RegistrationData;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MoodReportReminderReceiver extends BroadcastReceiver {

    // encodes the calendar date as a number that is equal only for the same day
    private static int toDayNumber(GregorianCalendar gc) {
        // The month index, 0 to 11, times 32 plus a day of 1 to 31 is at most 383, which is below
        // 384. So different days never share a number. For example, year Y, month index 2, day 5
        // gives Y*384 + 69.
        return gc.get(Calendar.YEAR) * 12 * 32 + gc.get(Calendar.MONTH) * 32 + gc.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A tap opens MoodRecorderActivity, and auto-cancel then removes the notification.
     * FLAG_ONE_SHOT lets the pending intent fire only once.
     */
    public Notification buildReminderNotification(Context context) {
        String channelId = "channel_mood";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        String appName = context.getResources().getString(R.string.app_label_name);

        Intent intent = MoodRecorderActivity.createIntent(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3014,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        return builder.setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(2)
                .setVibrate(new long[0])
                .setTicker("Press to record you mood of today")
                .setContentTitle(appName)
                .setContentText("Press to record you mood of today")
                .setSmallIcon(R.drawable.ic_launcher_action_bar)
                .setOngoing(false)
                .build();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EpilepsyPreferences epilepsyPreferences = new EpilepsyPreferences(context);
        boolean moodReportDisabled = epilepsyPreferences.isMoodReportDisabled();
        RegistrationData registrationData = epilepsyPreferences.getRegistrationData();
        if (moodReportDisabled || registrationData == null) {
            return;
        }

        // Compares calendar days rather than a 24-hour window, so a report late on the previous
        // day does not hold back today's reminder.
        Date lastRecordDate = epilepsyPreferences.getLastMoodReportDate();
        if (lastRecordDate != null) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(lastRecordDate);
            long lastDayNumber = toDayNumber(gc);
            // A new GregorianCalendar holds the current time in the default time zone, so both day
            // numbers follow local dates.
            gc = new GregorianCalendar();
            if (toDayNumber(gc) == lastDayNumber) {
                // already done
                return;
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager, the reminder is silently skipped.
        if (notificationManager != null) {
            // The channel must exist on API 26 and above before posting. Creating it again on each
            // receipt is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "channel_mood";
                String channelName = "Mood Report Reminder";
                String description = "Reminder of the mood report";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(description);
                notificationManager.createNotificationChannel(channel);
            }
            // Id 2016 differs from the ids the band and upload notices use, so the reminder never
            // replaces them.
            notificationManager.notify(2016, buildReminderNotification(context));
        }
    }
}

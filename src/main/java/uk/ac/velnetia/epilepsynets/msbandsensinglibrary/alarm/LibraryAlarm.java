/*
 * Schedules three repeating AlarmManager broadcasts (reconnect, daily raw-data zip, health check)
 * that all target this receiver, and turns each delivery into a start of BandService. Each alarm
 * is told apart by its Intent type string and its own request code. onReceive copies that type
 * onto the service intent, so the service can see which alarm fired. The stop methods cancel by
 * rebuilding the PendingIntent through the same factory methods, so setting and cancelling an
 * alarm share one type and request code.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandService;

public class LibraryAlarm extends BroadcastReceiver {

    /**
     * Request code 102 with type "type.RECONNECT" identifies this alarm. FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent with the same identity, and newer Android versions
     * require FLAG_MUTABLE or FLAG_IMMUTABLE to be stated.
     */
    public static PendingIntent newReconnectAlarmIntent(Context context) {
        Intent alarmIntent = new Intent(context, LibraryAlarm.class);
        alarmIntent.setType("type.RECONNECT");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 102, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static PendingIntent newZipAlarmIntent(Context context) {
        Intent alarmIntent = new Intent(context, LibraryAlarm.class);
        alarmIntent.setType("type.ZIP_RAW_DATA");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 101, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void setHealthCheckAlarm(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, LibraryAlarm.class);
        alarmIntent.setType("type.HEALTH_CHECK");
        // This alarm has no factory method, so it is built here with request code 103.
        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift it.
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 103, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        // first launch after 10 minutes from setting the alarm.
        // then every 10 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000L, 600000L, pi);
    }

    public static void setReconnectAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first trigger time is the current wall-clock time, so the reconnect alarm fires at
        // once and then about every fifteen minutes.
        PendingIntent pi = newReconnectAlarmIntent(context);

        // inexact alarm settings will make the alarm reoccur.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pi);
    }

    public static void setZipAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = newZipAlarmIntent(context);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        // This targets 01:00 local time today. Only hour and minute are set, so seconds and
        // milliseconds keep their current values.
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);

        // If 01:00 has already passed, the alarm moves to the next day. At 14:30 the first run is
        // 01:00 the next day; at 00:20 it is 01:00 the same day.
        if(Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);

        // inexact alarm settings will make the alarms reoccur
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 86400000, pi); // 1 day = 86400000 millis
    }

    public static void stopReconnectAlarm(Context context){
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The rebuilt PendingIntent carries the same type and request code as the scheduled one,
        // which is how cancel finds the alarm.
        manager.cancel(newReconnectAlarmIntent(context));
    }

    public static void stopZipAlarm(Context context){
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(newZipAlarmIntent(context));
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, BandService.class);
        // The alarm's type is the only thing passed to the service about which alarm fired.
        startIntent.setType(intent.getType());
        // From Android O on, a service started from the background must go through
        // startForegroundService and then call startForeground itself, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }
}

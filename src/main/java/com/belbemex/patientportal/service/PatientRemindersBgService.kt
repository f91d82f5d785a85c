/*
 * Handles one reminder alarm on a worker thread by reading the reminder's settings from intent
 * extras keyed by string resources. If the reminder's until date has expired, it cancels the
 * alarm. Otherwise it shows a notification and asks the scheduler for the next occurrence.
 * Notifications are posted only when the trigger hour is from 7 to 22, but a suppressed reminder
 * is still rescheduled. The companion keeps a single completion callback, shared by all queued
 * work and run at the end of each onHandleWork, which lets PatientRemindersFgService stop itself.
 */
package com.belbemex.patientportal.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import com.graphnethealth.mygmphr.R
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.LogUtil

import unnamed.ReminderAlarmScheduler

/**
 * Job intent service for patient reminders
 */
class PatientRemindersBgService : JobIntentService() {
    /**
     * Recreated at the start of every onHandleWork, so it is set before either branch below uses
     * it.
     */
    private var reminderScheduler: ReminderAlarmScheduler? = null

    override fun onHandleWork(intent: Intent) {
        reminderScheduler = ReminderAlarmScheduler(context = this)
        // Every extra key is a string resource, so the intent that fires the alarm has to be built
        // with the same resource strings.
        val uniqueId = intent.getStringExtra(resources.getString(R.string.notification_unique_id_key))
        // A missing request code falls back to 1; the repeat, frequency and frequency value extras
        // fall back to -1.
        val requestCode = intent.getIntExtra(resources.getString(R.string.notification_unique_request_code_key), 1)
        val repeatType = intent.getIntExtra(resources.getString(R.string.notification_current_repeat_type_key), -1)
        val frequencyType = intent.getIntExtra(resources.getString(R.string.notification_current_frequency_type_key), -1)
        val isUntilComplete = intent.getBooleanExtra(resources.getString(R.string.notification_switch_predefined_hour_cycle_key), false)
        val xdayValue = intent.getIntExtra(resources.getString(R.string.notification_frequency_value_key), -1)
        val isStatusOngoing = intent.getBooleanExtra(resources.getString(R.string.notification_is_status_ongoing_key), false)
        val untilDate = intent.getStringExtra(resources.getString(R.string.notification_until_date_key))
        // Ongoing reminders always fire; otherwise the reminder fires only while
        // DateUtils.compareToToday of the until date is zero or more.
        val shouldTriggerNotification = if (isStatusOngoing == false) DateUtils.compareToToday(untilDate) >= 0 else true
        if (shouldTriggerNotification == false) {
            val tag = ReminderAlarmScheduler::class.java.name
            LogUtil.debugWithTag(tag, "Skipping alarm notification for request code $requestCode as until date expired")
            // An expired reminder gets its alarm cancelled and is neither notified nor
            // rescheduled.
            reminderScheduler?.cancelAlarm(requestCode = requestCode)
        }
        else {
            val notificationTitle = intent.getStringExtra(resources.getString(R.string.notification_title_key))
            val notificationContent = intent.getStringExtra(resources.getString(R.string.notification_content_key))
            // A missing trigger time defaults to 0 milliseconds.
            val triggerAtMillis = intent.getLongExtra(resources.getString(R.string.notification_trigger_time_key), 0L)
            val triggerAtDateTime = DateUtils.formatMillis(triggerAtMillis, "dd/MM/yyyy hh:mm aa")
            // The H pattern gives the hour of day from 0 to 23. For example, a 22:30 trigger
            // yields 22 and is shown, while 23:15 yields 23 and 06:59 yields 6, and neither is
            // shown.
            val hourOfDay = DateUtils.formatMillis(triggerAtMillis, "H")
            val hourOfDayOrNull = hourOfDay.toIntOrNull()
            if ((hourOfDayOrNull != null) && (hourOfDayOrNull >= 7) && (hourOfDayOrNull < 23)) {
                val notificationIcon = (applicationInfo.loadIcon(packageManager) as BitmapDrawable).bitmap
                val localNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Using the reminder's request code here keeps one PendingIntent per reminder;
                // FLAG_UPDATE_CURRENT reuses an existing one with the same code.
                val notificationIntent = PendingIntent.getActivity(this, requestCode, Intent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val androidNotificationCompatBuilder = NotificationCompat.Builder(this, resources.getString(R.string.notification_channel_id))
                        .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                        .setLargeIcon(notificationIcon)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationContent)
                        .setContentIntent(notificationIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)

                val notificationAndroid = androidNotificationCompatBuilder.build()
                // requestCode is used as notification id as its guaranteed to be unique in our case
                localNotificationManager.notify(requestCode, notificationAndroid)
            }
            // Runs outside the hour check, so a reminder whose notification was withheld at night
            // still gets its next alarm.
            reminderScheduler?.scheduleReminder(uniqueId = uniqueId!!, uniqueRequestCode = requestCode, repeatType = repeatType, frequencyValue = xdayValue, switchPredefinedHourToRunEveryCycle = isUntilComplete)
        }
        // Runs after both branches; the callback is whichever one the most recent enqueue call
        // stored.
        completionCallback?.run()
    }

    // Handle enqueing via job scheduler
    companion object WorkEnqueuer {
        /**
         * One slot for the whole process: each enqueue call replaces the previous callback.
         */
        private var completionCallback: Runnable? = null

        fun enqueue(context: Context, work: Intent, completionCallback: Runnable?) {
            this.completionCallback = completionCallback
            JobIntentService.enqueueWork(context, PatientRemindersBgService::class.java, 7777, work)
        }
    }
}

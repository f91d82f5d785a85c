/*
 * Routes incoming broadcasts: a boot broadcast makes ReminderAlarmScheduler run rescheduleAll, and
 * any other broadcast is queued to PatientRemindersBgService with its intent unchanged.
 */
package com.belbemex.patientportal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.belbemex.patientportal.service.PatientRemindersBgService

import unnamed.ReminderAlarmScheduler

/**
 * Broadcast receiver for PatientRemindersBgService
 */
class PatientRemindersReceiver : BroadcastReceiver() {
    /**
     * At alarm time, it will be executed.
     * Need to reschedule reminders to trigger after boot.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            // Both boot actions are checked, so rescheduling also runs for the locked boot
            // broadcast that direct-boot aware receivers get before the user unlocks.
            if ((intent.action==Intent.ACTION_BOOT_COMPLETED) || (intent.action==Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                val reminderScheduler = ReminderAlarmScheduler(context)
                reminderScheduler.rescheduleAll()
            }
            else {
                // Job id 7777 matches the id in PatientRemindersBgService.enqueue, as
                // JobIntentService expects one job id for each service class.
                JobIntentService.enqueueWork(context, PatientRemindersBgService::class.java, 7777, intent)
            }
        }
    }
}

/*
 * Puts itself in the foreground with an ongoing notification as soon as it starts. It then hands
 * the received intent to PatientRemindersBgService and leaves the foreground and stops when that
 * work's completion callback runs.
 */
package com.belbemex.patientportal.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.work.WorkManager

import com.graphnethealth.mygmphr.R

import java.util.UUID

/**
 * Class to help start foreground service instantly.
 */
class PatientRemindersFgService : Service() {
    private val foregroundNotificationId = 99999

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // The tap action is a WorkManager cancel intent for a newly generated random work id.
            val pendingIntent = WorkManager.getInstance(this).createCancelPendingIntent(UUID.randomUUID())
            val androidNotificationCompatBuilder = NotificationCompat.Builder(this, resources.getString(R.string.notification_channel_id))
                    .setChannelId(resources.getString(R.string.notification_channel_id))
                    .setContentTitle(resources.getString(R.string.fg_reminders_title))
                    .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
            val notification = androidNotificationCompatBuilder.build()
            // The service enters the foreground before any work is queued, and the completion
            // callback below undoes it.
            startForeground(foregroundNotificationId, notification)
            // Our work will be done in a worker thread so no issue here
            PatientRemindersBgService.enqueue(this, intent, Runnable {
                stopForeground(true)
                stopSelf()
            })
        }
        // START_STICKY lets the system recreate the service after it is killed; a restart with a
        // null intent skips everything above.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}

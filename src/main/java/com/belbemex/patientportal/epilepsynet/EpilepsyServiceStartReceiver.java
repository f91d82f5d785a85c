/*
 * Acts on any broadcast it receives, but only when a band registration exists. It tries to start
 * the band service, then either posts a notification explaining the failure or cancels that
 * notification after a successful start. Either way, it schedules the upload and mood report
 * alarms.
 */
package com.belbemex.patientportal.epilepsynet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class EpilepsyServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BandController.hasRegistration(context)) {

            boolean bandServiceStarted = BandController.startBandService(context);
            Context appContext = context.getApplicationContext();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    (notificationManager != null)) {
                // On API 26 and above, the channel has to exist before the notification below is
                // posted. Creating a channel with an existing id is allowed on every receipt.
                String channelId = "channel_band";
                String channelName = "Monitor MS Band";
                String description = "Status of the connectivity of the MS Band";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(description);

                notificationManager.createNotificationChannel(channel);
            }

            if (!bandServiceStarted) {
                NotificationCompat.Builder builderBand = new NotificationCompat.Builder(context, "channel_band")
                        .setContentTitle("Seizure detector cannot be started")
                        .setPriority(2)
                        .setSmallIcon(android.R.drawable.ic_dialog_info);

                // The hint depends on Bluetooth. When it is off, the text asks the user to turn it
                // on. When it is on, the text asks the user to log in, and a tap opens the app's
                // launch activity. Without an adapter, the notification shows only its title.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        builderBand.setContentText("Please turn on bluetooth");
                    } else {
                        builderBand.setContentText("Please login and check your seizure report.");

                        Intent launchIntent = context.getPackageManager().
                                getLaunchIntentForPackage(
                                        appContext.getPackageName());
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                context,
                                0,
                                launchIntent,
                                PendingIntent.FLAG_IMMUTABLE);
                        builderBand.setContentIntent(pendingIntent);
                    }
                }

                Notification bandNotification = builderBand.build();
                if (notificationManager != null) {
                    // Id 2014 is shared with the cancel below, so a later successful start clears
                    // a stale failure notice.
                    notificationManager.notify(2014, bandNotification);
                }
            } else {
                if (notificationManager != null) {
                    notificationManager.cancel(2014);
                }
            }
            // Both alarms are scheduled on each receipt from a registered user, whether or not the
            // band service started.
            BandController.scheduleUploadAlarm(appContext);
            BandController.scheduleMoodReportAlarm(appContext);
        }
    }
}

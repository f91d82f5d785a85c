/*
 * Runs a callback five minutes after each scheduleCheck, but only while the device is on battery.
 * start registers for battery broadcasts and schedules a check. Each change in plugged state
 * reschedules, and stop cancels pending work and unregisters.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public final class PowerAwareScheduler {

    private final Context context;
    private Runnable callback;
    private final BroadcastReceiver batteryReceiver;
    /**
     * Created without a looper, so it binds to the thread that built the scheduler; the callback
     * and the state updates run there.
     */
    private Handler handler;
    private boolean onBattery;
    private boolean registered = false;

    public PowerAwareScheduler(Context context, Runnable callback) {
        this.context=context;
        this.callback = callback;
        this.batteryReceiver = new BatteryReceiver();
        this.handler = new Handler();
    }

    private void cancelPending() {
        // Clears every callback and message on this handler, not only the scheduled callback.
        handler.removeCallbacksAndMessages(null);
    }

    private void setOnBattery(boolean state) {
        if (onBattery == state) {
            return;
        }
        onBattery = state;
        if (registered) {
            scheduleCheck();
        }
    }

    private void register() {
        if (!registered) {
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
    }

    private void unregister() {
        if (registered) {
            context.unregisterReceiver(batteryReceiver);
            registered = false;
        }
    }

    public void scheduleCheck() {
        cancelPending();
        if (onBattery) {
            // 5 * 60 * 1000 = 300000 ms. The callback runs once per call, and a new call first
            // cancels the old one.
            handler.postDelayed(callback, 5*60 * 1000);
        }
    }

    public void stop() {
        cancelPending();
        unregister();
    }

    public void start() {
        register();
        scheduleCheck();
    }

    private final class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A plugged value of 0 means battery power; a missing extra reads as -1 and also
                // counts as battery.
                boolean state = intent.getIntExtra("plugged", -1) <= 0;
                // apply on the handler's thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setOnBattery(state);
                    }
                });
            }
        }
    }
}

/*
 * Counts started activities and watches for inactivity to end the session. Each onActivityStarted
 * increments a shared atomic count and each onActivityStopped decrements it; when the count
 * reaches zero with monitoring enabled, a browser-mode activity is logged out and any other is
 * handed to the subclass's finishActivity. A background thread started by startMonitoring polls
 * once a second and, after more than the configured inactivity timeout since lastActiveTime, calls
 * finishActivity on the current non-login activity. Created and resumed CoreBaseActivity instances
 * become CoreApplication's current activity, which both paths read.
 */
package com.belbemex.core.configuration;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.ui.CoreBaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SessionTimeoutMonitor implements Application.ActivityLifecycleCallbacks {
    private final CoreApplication config;
    /**
     * Changed by the lifecycle callbacks and read by the monitor thread, hence atomic.
     */
    private final AtomicInteger activeActivityCount = new AtomicInteger();
    private boolean monitoringEnabled = true;
    /**
     * Volatile because it is written by callers and read on the monitor thread. It is compared
     * against SystemClock.elapsedRealtime, so it must come from that clock; 0 disables the
     * inactivity check.
     */
    private volatile long lastActiveTime;
    private Thread monitorThread;
    public SessionTimeoutMonitor(CoreApplication config){

        this.config = config;
    }
    /**
     * Activities of a login class are exempt and only logged. For any other, the finished activity
     * and then the global current activity each get background work cancelled, login data cleared
     * and the activities of their task finished.
     */
    public void autoLogout(Activity finishedActivity) {
        // if current activity is exempt from logout, skip
        if(!config.isLoginActivity(finishedActivity.getClass())){
            // clear login from current activity
            if(finishedActivity instanceof CoreBaseActivity){
                // Failures are logged rather than thrown, so the global current activity below is
                // still handled.
                try{
                    CoreBaseActivity activity = (CoreBaseActivity) finishedActivity;
                    activity.cancelBackgroundWork();
                    activity.clearAllLoginData();
                    activity.finishAffinity();
                }catch (Exception e){
                    LogUtil.logException(this, e);
                }
            }

            // clear login from current global activity if different
            CoreBaseActivity current = CoreApplication.getCurrentActivity();
            // Skips the current activity when it is the same one handled above, so it is not
            // processed twice.
            if(current != null && current != finishedActivity){
                try{
                    current.cancelBackgroundWork();
                    current.clearAllLoginData();
                    current.finishAffinity();
                }catch (Exception e){
                    LogUtil.logException(this, e);
                }
            }

            LogUtil.debug(this, "Auto logout");
        }
        else{
            LogUtil.debug(this, "Auto logout exception:" +finishedActivity.getClass().getSimpleName());
        }
    }

    /**
     * Sets whether reaching zero active activities triggers logout or finishing of the activity.
     */
    public void setMonitoringEnabled(boolean monitoringEnabled){
        this.monitoringEnabled = monitoringEnabled;
    }

    public void setLastActiveTime(long lastActiveTime){
        this.lastActiveTime = lastActiveTime;
    }

    void startMonitoring() {
        // Only the first call creates and starts a thread; later calls do nothing.
        if(monitorThread == null){
            monitorThread = new Thread(){
                @Override
                public void run() {
                    try{
                        while(true){
                            Thread.sleep(1000);
                            // All four checks must pass: a recorded active time, at least one
                            // started activity, a current activity, and that activity not being a
                            // login screen. Example: a timeout of 300 seconds gives 300000 ms, so
                            // the timeout fires once more than 300000 ms of elapsedRealtime have
                            // passed; the 1000L factor keeps the product in long arithmetic.
                            CoreBaseActivity activity = CoreApplication.getCurrentActivity();
                            // check activity availability
                            if(lastActiveTime != 0 && activeActivityCount.get() > 0 && activity != null
                                    && !config.isLoginActivity(activity.getClass())){
                                // check inactive time
                                if(SystemClock.elapsedRealtime() - lastActiveTime >
                                        AppConfiguration.getInstance().getInactivityTimeoutSeconds()
                                                * 1000L){
                                    // perform finishActivity
                                    LogUtil.debug(SessionTimeoutMonitor.class,
                                            "Inactive timeout");
                                    // A delay of 200 is passed here and 100 when the last activity
                                    // stops; what the delay means is up to the subclass.
                                    finishActivity(activity, 200);
                                }
                            }
                        }
                    }
                    catch (InterruptedException e){
                        // Interrupting the thread is the only way out of the loop, and the thread
                        // then ends.
                        LogUtil.warn(SessionTimeoutMonitor.class,
                                "monitoring thread stopped");
                    }
                }
            };
            monitorThread.start();
        }
    }
    protected abstract void finishActivity(Activity activity, int delay);

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil.debug(this, activity.getLocalClassName() + " created");
        if(activity instanceof CoreBaseActivity){
            CoreBaseActivity currentActivity = (CoreBaseActivity) activity;
            // Creation and resumption both record the activity, so the current activity is the one
            // most recently created or resumed.
            CoreApplication.setCurrentActivity(currentActivity);
            // restartApp is called only when the application is not debuggable.
            if (!config.isDebuggable()) {
                currentActivity.restartApp();
            }

        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.debug(this, activity.getLocalClassName() + " destroyed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.debug(this, activity.getLocalClassName() + " paused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.debug(this, activity.getLocalClassName() + " resumed");
        if(activity instanceof CoreBaseActivity){
            CoreBaseActivity currentActivity = (CoreBaseActivity) activity;
            CoreApplication.setCurrentActivity(currentActivity);
            if (!config.isDebuggable()) {
                currentActivity.restartApp();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.debug(this, activity.getLocalClassName() + " saveInstanceState");
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        LogUtil.debug(this, activity.getLocalClassName() + " started");
        int current = activeActivityCount.incrementAndGet();
        LogUtil.debug(this, "active activities: " + current);
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        LogUtil.debug(this, activity.getLocalClassName() + " stopped");
        int current = activeActivityCount.decrementAndGet();
        LogUtil.debug(this, "active activities: " + current);
        // Zero means every started activity has since stopped; with monitoring disabled nothing
        // further happens.
        if(current == 0 && monitoringEnabled){
            if(activity instanceof CoreBaseActivity && ((CoreBaseActivity) activity).isBrowserMode()){
                autoLogout(activity);
            }else{
                finishActivity(activity, 100);
            }
        }
    }
}

package com.belbemex.patientportal;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Before Robolectric sets up the next test's app (and empties the main looper), waits until the
 * worker threads of earlier tests' apps (ApiTask, AsyncTask, tile and grid loaders, WorkManager,
 * coroutines) have finished what they were doing: what they post to the main looper afterwards
 * is then dropped with the looper's queue instead of running in the next test, where no
 * application is set yet or another app's screens are shown. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class QuietStart implements TestEnvironmentLifecyclePlugin {

    /** Threads that stayed at work through a whole wait: loops of their own, not waited for again. */
    private static final Set<Thread> endless = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 10000;
        Set<Thread> busy = busy();
        while (!busy.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            busy = busy();
        }
        endless.addAll(busy);
    }

    /** The threads (other than this one) running, or waiting for a while, in the app's code. */
    private static Set<Thread> busy() {
        Set<Thread> busy = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || endless.contains(t) || t.getState() == Thread.State.WAITING
                    || t.getClass().getName().startsWith("com.belbemex.core.configuration.SessionTimeoutMonitor")) {
                continue;
            }
            for (StackTraceElement s : e.getValue()) {
                String c = s.getClassName();
                if (c.startsWith("com.belbemex.") || c.startsWith("uk.ac.velnetia.") || c.startsWith("com.rentavan.")) {
                    busy.add(t);
                    break;
                }
            }
        }
        return busy;
    }
}

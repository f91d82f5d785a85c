package com.belbemex.patientportal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which Robolectric as host doesn't have: its
 * security provider counts as installed, as on a device with current Play services. The JVM's own
 * TLS is current.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

    @Implementation
    public static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
    }
}

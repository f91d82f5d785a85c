// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import android.app.Activity;

import com.microsoft.band.BandClient;
import com.microsoft.band.BandException;
import com.microsoft.band.BandIOException;
import com.microsoft.band.BandInfo;
import com.microsoft.band.InvalidBandVersionException;
import com.microsoft.band.UserConsent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subscribes a client's listeners to the band's sensors. Listeners hear the events the band
 * reports while the client is connected; the heart rate needs the user's consent first.
 */
public class BandSensorManager {
    private final BandClient client;
    private final BandInfo band;
    private final List<BandAccelerometerEventListener> accelerometerListeners = new CopyOnWriteArrayList<>();
    private final List<BandGyroscopeEventListener> gyroscopeListeners = new CopyOnWriteArrayList<>();
    private final List<BandHeartRateEventListener> heartRateListeners = new CopyOnWriteArrayList<>();
    private final List<BandGsrEventListener> gsrListeners = new CopyOnWriteArrayList<>();
    private final List<BandSkinTemperatureEventListener> skinTemperatureListeners = new CopyOnWriteArrayList<>();
    private final List<BandCaloriesEventListener> caloriesListeners = new CopyOnWriteArrayList<>();
    private final List<BandContactEventListener> contactListeners = new CopyOnWriteArrayList<>();

    public BandSensorManager(BandClient client, BandInfo band) {
        this.client = client;
        this.band = band;
    }

    public UserConsent getCurrentHeartRateConsent() {
        return band.getHeartRateConsent();
    }

    /**
     * The activity is ignored in this stub, unlike the Band SDK, which uses it to show the consent
     * prompt; the answer arrives only when BandInfo.answerHeartRateConsent is called.
     */
    public void requestHeartRateConsent(Activity activity, HeartRateConsentListener listener) {
        band.requestHeartRateConsent(listener);
    }

    /**
     * The rate argument is ignored in this stub, so listeners hear every accelerometer event fed
     * to the band, unlike the Band SDK, which streams samples at the requested rate.
     */
    public boolean registerAccelerometerEventListener(BandAccelerometerEventListener listener, SampleRate rate) throws BandIOException {
        return add(accelerometerListeners, listener);
    }

    public boolean registerGyroscopeEventListener(BandGyroscopeEventListener listener, SampleRate rate) throws BandIOException {
        return add(gyroscopeListeners, listener);
    }

    public boolean registerHeartRateEventListener(BandHeartRateEventListener listener) throws BandException {
        if (band.getHeartRateConsent() != UserConsent.GRANTED) {
            throw new BandException("no heart rate consent");
        }
        return add(heartRateListeners, listener);
    }

    /**
     * The rate argument is ignored in this stub, so listeners hear every skin-resistance event fed
     * to the band, unlike the Band SDK, which samples at the requested interval.
     */
    public boolean registerGsrEventListener(BandGsrEventListener listener, GsrSampleRate rate) throws BandIOException, InvalidBandVersionException {
        return add(gsrListeners, listener);
    }

    public boolean registerSkinTemperatureEventListener(BandSkinTemperatureEventListener listener) throws BandIOException {
        return add(skinTemperatureListeners, listener);
    }

    public boolean registerCaloriesEventListener(BandCaloriesEventListener listener) throws BandIOException {
        return add(caloriesListeners, listener);
    }

    /** The band answers a new contact listener with its current contact state. */
    public boolean registerContactEventListener(BandContactEventListener listener) throws BandIOException {
        boolean added = add(contactListeners, listener);
        listener.onBandContactChanged(new BandContactEvent(System.currentTimeMillis(), band.getContactState()));
        return added;
    }

    public void unregisterAccelerometerEventListener(BandAccelerometerEventListener listener) throws BandIOException {
        accelerometerListeners.remove(listener);
    }

    public void unregisterGyroscopeEventListener(BandGyroscopeEventListener listener) throws BandIOException {
        gyroscopeListeners.remove(listener);
    }

    public void unregisterHeartRateEventListener(BandHeartRateEventListener listener) throws BandIOException {
        heartRateListeners.remove(listener);
    }

    public void unregisterGsrEventListener(BandGsrEventListener listener) throws BandIOException {
        gsrListeners.remove(listener);
    }

    public void unregisterSkinTemperatureEventListener(BandSkinTemperatureEventListener listener) throws BandIOException {
        skinTemperatureListeners.remove(listener);
    }

    public void unregisterCaloriesEventListener(BandCaloriesEventListener listener) throws BandIOException {
        caloriesListeners.remove(listener);
    }

    public void unregisterAllListeners() {
        accelerometerListeners.clear();
        gyroscopeListeners.clear();
        heartRateListeners.clear();
        gsrListeners.clear();
        skinTemperatureListeners.clear();
        caloriesListeners.clear();
        contactListeners.clear();
    }

    /** Called by the band with each event it reports. */
    public void deliver(BandSensorEvent event) {
        if (event instanceof BandGyroscopeEvent) {
            for (BandGyroscopeEventListener l : gyroscopeListeners) l.onBandGyroscopeChanged((BandGyroscopeEvent) event);
        } else if (event instanceof BandAccelerometerEvent) {
            for (BandAccelerometerEventListener l : accelerometerListeners) l.onBandAccelerometerChanged((BandAccelerometerEvent) event);
        } else if (event instanceof BandHeartRateEvent) {
            for (BandHeartRateEventListener l : heartRateListeners) l.onBandHeartRateChanged((BandHeartRateEvent) event);
        } else if (event instanceof BandGsrEvent) {
            for (BandGsrEventListener l : gsrListeners) l.onBandGsrChanged((BandGsrEvent) event);
        } else if (event instanceof BandSkinTemperatureEvent) {
            for (BandSkinTemperatureEventListener l : skinTemperatureListeners) l.onBandSkinTemperatureChanged((BandSkinTemperatureEvent) event);
        } else if (event instanceof BandCaloriesEvent) {
            for (BandCaloriesEventListener l : caloriesListeners) l.onBandCaloriesChanged((BandCaloriesEvent) event);
        } else if (event instanceof BandContactEvent) {
            for (BandContactEventListener l : contactListeners) l.onBandContactChanged((BandContactEvent) event);
        }
    }

    private <T> boolean add(List<T> listeners, T listener) throws BandIOException {
        if (!client.isConnected()) {
            throw new BandIOException("band is not connected");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return true;
    }
}

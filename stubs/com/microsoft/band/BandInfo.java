// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

import android.os.Handler;
import android.os.Looper;

import com.microsoft.band.sensors.BandContactEvent;
import com.microsoft.band.sensors.BandContactState;
import com.microsoft.band.sensors.BandSensorEvent;
import com.microsoft.band.sensors.HeartRateConsentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A band paired with the phone. The stand-in band is driven by its caller: it reports the sensor
 * events fed to it to every connected client, changes contact and range when told, and answers a
 * heart-rate consent request with the answer given to it.
 */
public class BandInfo {
    private final String name;
    private final String macAddress;
    private final List<BandClient> connectedClients = new CopyOnWriteArrayList<>();
    private volatile boolean inRange = true;
    private volatile BandContactState contactState = BandContactState.UNKNOWN;
    private volatile UserConsent heartRateConsent = UserConsent.UNSPECIFIED;
    private HeartRateConsentListener pendingConsent;

    BandInfo(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /** Reports a sensor event to the listeners of every client connected to this band. */
    public void feed(BandSensorEvent event) {
        if (event instanceof BandContactEvent) {
            contactState = ((BandContactEvent) event).getContactState();
        }
        for (BandClient client : connectedClients) {
            client.getSensorManager().deliver(event);
        }
    }

    /** Puts the band on or off the wrist. */
    public void setContactState(BandContactState state) {
        feed(new BandContactEvent(System.currentTimeMillis(), state));
    }

    public BandContactState getContactState() {
        return contactState;
    }

    /** Moves the band out of or back into reach; connected clients drop to BOUND and come back. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        for (BandClient client : connectedClients) {
            client.setState(inRange ? ConnectionState.CONNECTED : ConnectionState.BOUND);
        }
    }

    boolean isInRange() {
        return inRange;
    }

    void attach(BandClient client) {
        if (!connectedClients.contains(client)) {
            connectedClients.add(client);
        }
    }

    void detach(BandClient client) {
        connectedClients.remove(client);
    }

    public UserConsent getHeartRateConsent() {
        return heartRateConsent;
    }

    /** Shows the consent request on the band; the answer comes from answerHeartRateConsent. */
    public synchronized void requestHeartRateConsent(HeartRateConsentListener listener) {
        pendingConsent = listener;
    }

    /** The user's answer on the band; the asking listener hears it on the main thread. */
    public void answerHeartRateConsent(final boolean granted) {
        final HeartRateConsentListener listener;
        synchronized (this) {
            heartRateConsent = granted ? UserConsent.GRANTED : UserConsent.DECLINED;
            listener = pendingConsent;
            pendingConsent = null;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.userAccepted(granted));
        }
    }
}

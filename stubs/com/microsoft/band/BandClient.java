// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

import com.microsoft.band.sensors.BandSensorManager;
import com.microsoft.band.tiles.BandTileManager;

import java.util.concurrent.Callable;

/** A connection to one paired band. */
public class BandClient {
    private final BandInfo band;
    private final BandSensorManager sensorManager;
    private final BandTileManager tileManager;
    private volatile ConnectionState state = ConnectionState.UNBOUND;
    private volatile BandConnectionCallback connectionCallback;

    BandClient(BandInfo band) {
        this.band = band;
        this.sensorManager = new BandSensorManager(this, band);
        this.tileManager = new BandTileManager(this);
    }

    public BandPendingResult<ConnectionState> connect() {
        return pending(() -> {
            band.attach(this);
            setState(band.isInRange() ? ConnectionState.CONNECTED : ConnectionState.BOUND);
            return state;
        });
    }

    public BandPendingResult<Void> disconnect() {
        return pending(() -> {
            band.detach(this);
            sensorManager.unregisterAllListeners();
            setState(ConnectionState.UNBOUND);
            return null;
        });
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    public BandSensorManager getSensorManager() {
        return sensorManager;
    }

    public BandTileManager getTileManager() {
        return tileManager;
    }

    public void registerConnectionCallback(BandConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void unregisterConnectionCallback() {
        this.connectionCallback = null;
    }

    void setState(ConnectionState newState) {
        state = newState;
        BandConnectionCallback callback = connectionCallback;
        if (callback != null) {
            callback.onStateChanged(newState);
        }
    }

    /** Runs an operation on this client in the background. */
    public <T> BandPendingResult<T> pending(Callable<T> operation) {
        return new BandPendingResult<>(operation);
    }
}

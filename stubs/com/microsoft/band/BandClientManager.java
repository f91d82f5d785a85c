// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Lists the paired bands and makes clients for them. */
public class BandClientManager {
    private static final BandClientManager INSTANCE = new BandClientManager();
    private final List<BandInfo> pairedBands = new CopyOnWriteArrayList<>();

    public static BandClientManager getInstance() {
        return INSTANCE;
    }

    public BandInfo[] getPairedBands() {
        return pairedBands.toArray(new BandInfo[0]);
    }

    public BandClient create(Context context, BandInfo info) {
        return new BandClient(info);
    }

    /** Pairs a band with the phone, as Bluetooth settings would. */
    public BandInfo pairBand(String name, String macAddress) {
        BandInfo info = new BandInfo(name, macAddress);
        pairedBands.add(info);
        return info;
    }

    /** Forgets every paired band. */
    public void unpairAll() {
        pairedBands.clear();
    }
}

// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.tiles;

import com.microsoft.band.BandClient;
import com.microsoft.band.BandIOException;

import java.util.ArrayList;
import java.util.List;

/** Reads the tiles of a client's band; answering at all proves the band is reachable. */
public class BandTileManager {
    private final BandClient client;

    public BandTileManager(BandClient client) {
        this.client = client;
    }

    public com.microsoft.band.BandPendingResult<List<BandTile>> getTiles() {
        return client.pending(() -> {
            if (!client.isConnected()) {
                throw new BandIOException("band is not connected");
            }
            return new ArrayList<BandTile>();
        });
    }
}

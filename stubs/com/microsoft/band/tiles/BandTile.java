// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.tiles;

/** A tile installed on the band; the stand-in band has none. */
public class BandTile {
}

/*
 * Callbacks telling a client when the band service API becomes available and when it is lost.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.connection;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandServiceApi;

public interface BandServiceConnection {

    void onBandServiceConnected(BandServiceApi service);

    void onBandServiceDisconnected();
}

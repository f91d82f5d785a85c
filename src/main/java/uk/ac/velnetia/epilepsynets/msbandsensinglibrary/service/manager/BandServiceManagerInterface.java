/*
 * Client-side control of the band service: start it with or without an Activity for consent
 * prompts, stop it, and bind or unbind a connection.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.manager;

import android.app.Activity;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.connection.BandServiceConnection;

public interface BandServiceManagerInterface {

    void bind(BandServiceConnection connection);

    void start(Activity activity);

    boolean start();

    void stop();

    void unbind(BandServiceConnection connection);
}

/*
 * Callbacks for a seizure detection, carrying time, classifier result and band contact state, and
 * for upload readiness.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure;

import java.util.Calendar;

public interface SeizureEventListener {

    void onSeizureDetected(Calendar dateTime, int classifierResult, int bandContactState);

    void onUploadReady();
}

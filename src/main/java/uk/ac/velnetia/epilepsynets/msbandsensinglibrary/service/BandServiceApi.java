/*
 * Declares what a bound client can do with the band service. It can query connection, contact,
 * wear and sensing state and the storage paths, and flag a date for upload. It can register
 * contact, data and seizure listeners. It can tune per-sensor sleep windows and sampling
 * intervals, the classify filter list size and cache expiry.
 * BandServiceConnection.onBandServiceConnected receives an object of this type.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service;

import com.microsoft.band.ConnectionState;
import com.microsoft.band.sensors.BandContactEventListener;
import com.microsoft.band.sensors.BandContactState;

import java.util.Calendar;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure.SeizureEventListener;

public interface BandServiceApi {

    void addBandContactEventListener(BandContactEventListener listener);

    void addDataSensingListener(DataSensingListener listener);

    void flagDateForUpload(Calendar date);

    ConnectionState getBandConnectionState();

    BandContactState getBandContactState();

    long getLastDataSensedTimeMs();

    String getRawDataDirPath();

    String getUploadDirPath();

    String getUploadPathForDate(Calendar date);

    boolean isBandConnected();

    boolean isBandSensing();

    boolean isBandWorn();

    void setCacheExpiry(int seconds);

    void setClassifyFilterListSize(int size);

    void setGsrSensingOptions(int sampleSleepWindowMs, int samplingIntervalMs);

    void setGyroSensingOptions(int sampleSleepWindowMs, int samplingIntervalMs);

    void setHeartSensingOptions(int sampleSleepWindowMs, int samplingIntervalMs);

    void setSeizureEventListener(SeizureEventListener eventListener);

    void setSkinTempSensingOptions(int sampleSleepWindowMs, int samplingIntervalMs);
}

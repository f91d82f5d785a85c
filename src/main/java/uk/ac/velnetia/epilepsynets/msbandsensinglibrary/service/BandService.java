/*
 * Exposes the running band service to bound clients. onBind hands out one BandBinder whose getApi
 * and getService both return this same instance. BandServiceManager casts the binder to BandBinder
 * and passes the result of getApi to its BandServiceConnection. Every other override here forwards
 * unchanged to BandBaseService, so the real behaviour lives there.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.microsoft.band.ConnectionState;
import com.microsoft.band.sensors.BandContactState;

import java.util.Calendar;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure.SeizureEventListener;

public class BandService extends BandBaseService {

    /**
     * Inner class so its getters can reach the enclosing service; getApi returns it typed as
     * BandBaseService, getService returns the same object typed as BandService.
     */
    public class BandBinder extends Binder {
        public BandBaseService getApi() {
            return BandService.this;
        }

        public BandService getService() {
            return BandService.this;
        }
    }

    /**
     * Built once per service instance, so every client bound to this service receives the same
     * binder.
     */
    private final IBinder mBinder = new BandBinder();

    @Override
    public void flagDateForUpload(Calendar date) {
        super.flagDateForUpload(date);
    }

    @Override
    public ConnectionState getBandConnectionState() {
        return super.getBandConnectionState();
    }

    @Override
    public BandContactState getBandContactState() {
        return super.getBandContactState();
    }

    @Override
    public String getRawDataDirPath() {
        return super.getRawDataDirPath();
    }

    @Override
    public String getUploadDirPath() {
        return super.getUploadDirPath();
    }

    @Override
    public String getUploadPathForDate(Calendar date) {
        return super.getUploadPathForDate(date);
    }

    @Override
    public boolean isBandConnected() {
        return super.isBandConnected();
    }

    @Override
    public boolean isBandSensing() {
        return super.isBandSensing();
    }

    /**
     * The intent is not inspected, so any binding intent gets the shared binder, including the
     * plain one sent by BandServiceManager.bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void setCacheExpiry(int seconds) {
        super.setCacheExpiry(seconds);
    }

    @Override
    public void setClassifyFilterListSize(int size) {
        super.setClassifyFilterListSize(size);
    }

    @Override
    public void setGsrSensingOptions(int sleepWindow, int sampleSize) {
        super.setGsrSensingOptions(sleepWindow, sampleSize);
    }

    @Override
    public void setGyroSensingOptions(int sleepWindow, int sampleSize) {
        super.setGyroSensingOptions(sleepWindow, sampleSize);
    }

    @Override
    public void setHeartSensingOptions(int sleepWindow, int sampleSize) {
        super.setHeartSensingOptions(sleepWindow, sampleSize);
    }

    @Override
    public void setSeizureEventListener(SeizureEventListener eventListener) {
        super.setSeizureEventListener(eventListener);
    }

    @Override
    public void setSkinTempSensingOptions(int sleepWindow, int sampleSize) {
        super.setSkinTempSensingOptions(sleepWindow, sampleSize);
    }
}

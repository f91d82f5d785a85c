/*
 * Adds classification and sensor subscription on top of CSV logging. onCreate starts a
 * ClassifyWorker and then subscribes the gyroscope, optionally heart rate, GSR and skin
 * temperature. Each batch is logged by the superclass, traced, and then handed to the worker.
 * Detected seizures are forwarded to the service's seizure listener through onSeizureDetected. The
 * two sensing flags are read only in onCreate, so they must be set before it runs.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.adapter;

import android.content.Context;

import com.microsoft.band.sensors.BandSensorEvent;

import java.util.ArrayList;
import java.util.Calendar;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.classifier.ClassifyFilter;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.classifier.ClassifyWorker;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.SensorConfig;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandBaseService;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk.TraceLog;

public class SensingAdapter extends LoggingAdapter {
    /*
       -------------------------
       Attributes
       -------------------------
       */

    // default sampling rates
    public static final int gyroSleepWindow = 4000;
    /**
     * 1000 * 60 * 5 = 300000, a sleep window 75 times the gyroscope's 4000.
     */
    public static final int hrtSleepWindow = 1000 * 60 * 5;
    public static final int gsrSleepWindow = 1000 * 60 * 5;
    public static final int tempSleepWindow = 1000 * 60 * 5;
    /**
     * Second SensorConfig argument: 128 for the gyroscope against 1 for each slow sensor.
     */
    private static final int gyroSampleCount = 128;
    private static final int hrtSampleCount = 1;
    private static final int gsrSampleCount = 1;
    private static final int tempSampleCount = 1;
    /**
     * Created in onCreate; getClassifyFilter, onDataSensed and onDestroy all assume it exists.
     */
    private ClassifyWorker classifyWorker;
    /*
       -------------------------
       Sensing Adapter Attributes
       -------------------------
       */
    private boolean continuousSensing;
    private boolean enableHRSensing;

    /*
       -------------------------
       Getter & Setter Methods
       -------------------------
       */
    public ClassifyFilter getClassifyFilter() {
        return classifyWorker.getClassifyFilter();
    }

    public boolean isHRSensingEnabled() {
        return enableHRSensing;
    }

    /*
       -------------------------
       Methods
       -------------------------
       */
    public SensingAdapter() {
        // Defaults: sleep windows are used and heart rate is subscribed.
        this.continuousSensing = false;
        this.enableHRSensing = true;

    }
    /*
       Start collecting data when
       it is created
       */

    @Override
    public void onCreate(BandBaseService service, Context context) {
        super.onCreate(service, context);

        // The worker is created and given this adapter before any subscription is made.
        classifyWorker = new ClassifyWorker();
        classifyWorker.onCreate(this);
        // Both branches subscribe the same sensors with the same sample counts; only the sleep
        // window differs, and it is 0 in continuous mode.
        if (!continuousSensing) {
            getService().subscribe(Sensor.GYROSCOPE, new SensorConfig(gyroSleepWindow, gyroSampleCount));
            // With HR sensing off, no heart rate subscription is made, so no heart rate batches
            // reach the logger or the classifier.
            if (enableHRSensing) {
                getService().subscribe(Sensor.HEART_RATE, new SensorConfig(hrtSleepWindow, hrtSampleCount));
            }

            getService().subscribe(Sensor.GSR, new SensorConfig(gsrSleepWindow, gsrSampleCount));
            getService().subscribe(Sensor.SKIN_TEMP, new SensorConfig(tempSleepWindow, tempSampleCount));

        } else {    // continuous mode: no sleep window
            getService().subscribe(Sensor.GYROSCOPE, new SensorConfig(0, gyroSampleCount));
            if (enableHRSensing) {
                getService().subscribe(Sensor.HEART_RATE, new SensorConfig(0, hrtSampleCount));
            }
            getService().subscribe(Sensor.GSR, new SensorConfig(0, gsrSampleCount));
            getService().subscribe(Sensor.SKIN_TEMP, new SensorConfig(0, tempSampleCount));
        }
    }

    @Override
    public void onDataSensed(Sensor sensor, ArrayList<BandSensorEvent> eventData) {
        // The CSV write happens before the batch is submitted for classification.
        super.onDataSensed(sensor, eventData);

        TraceLog.d(getClass().getSimpleName(), "onDataSensed(): sensor: " + sensor + ", size = " + eventData.size());

        classifyWorker.submitSensorData(sensor, eventData);
    }

    @Override
    public void onDestroy() {
        // CSV writers are closed first, then the worker is shut down.
        super.onDestroy();
        classifyWorker.onDestroy();
    }


    public void onSeizureDetected(Calendar dateTime, int classifierResult, int bandContactState) {
        // The listener is looked up on the service at each detection, so one set after onCreate
        // still receives results; with none set, the event is only traced.
        if (getService().getSeizureEventListener() != null) {
            getService().getSeizureEventListener().onSeizureDetected(dateTime, classifierResult, bandContactState);
        } else {
            TraceLog.d(getClass().getSimpleName(), "onSeizureDetected(): seizure event listener was null.");
        }

    }

    /**
     * Takes effect only through the next onCreate, which chooses the sleep windows.
     */
    public void setContinuousSensing(boolean continuousSensing) {
        this.continuousSensing = continuousSensing;
    }

    public void setHRSensing(boolean enableHRSensing) {
        this.enableHRSensing = enableHRSensing;
    }
}

/*
 * Classifies sensor batches on a dedicated HandlerThread. submitSensorData posts each batch, and
 * processSensorData turns gyroscope batches into a feature vector through InertialFeatureSet. A
 * threshold rule labels the batch, and the label is stored with a timestamp in a ClassifyFilter
 * window. onCreate sets up the thread and the filter and must come before any other call;
 * onDestroy stops the thread.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.classifier;

import android.os.Handler;
import android.os.HandlerThread;

import com.microsoft.band.sensors.BandSensorEvent;

import java.util.ArrayList;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure.SeizureEvent;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.adapter.SensingAdapter;

public class ClassifyWorker {

    private final static String TAG = "ClassifyWorker";
    private static final String workerThreadName = "uk.ac.velnetia.epilepsynets.msbandsensing.ClassifyWorker";

    private HandlerThread workerThread;
    private Handler workerHandler;

    private SensingAdapter sensingAdapter;

    private static final int CLASS_SEIZURE = 1;
    private static final int CLASS_NULL = 0;

    private ClassifyFilter classifyFilter;

    // simple threshold classifier
    private int classify(double x[], int length) {
        // Only the mean acceleration feature is used. A batch whose mean is above 4.0 is labelled
        // a seizure; every other batch is labelled null.
        if (x[InertialFeatureSet.ACCEL_MEAN_MAGNITUDE] > 4.0) {
            return CLASS_SEIZURE;
        } else {
            return CLASS_NULL;
        }
    }

    private void processSensorData(Sensor sensor, ArrayList<BandSensorEvent> events) {
        // Batches from other sensors are ignored. Gyroscope events also carry acceleration, which
        // is what the feature set reads.
        if (sensor == Sensor.GYROSCOPE) {
            InertialFeatureSet inertialFeatureSet = new InertialFeatureSet();
            inertialFeatureSet.processFeatures(events);
            SeizureEvent seizureEvent;
            if (classify(inertialFeatureSet.featureVector, inertialFeatureSet.dataSize) == CLASS_SEIZURE)
                seizureEvent = new SeizureEvent(System.currentTimeMillis(), CLASS_SEIZURE);
            else
                seizureEvent = new SeizureEvent(System.currentTimeMillis(), CLASS_NULL);
            // Each gyroscope batch adds exactly one event, labelled 1 or 0, so the filter holds
            // the labels of the latest batches.
            classifyFilter.addToList(seizureEvent);
        }
    }

    /**
     * This returns null until onCreate has run. The list inside the filter is changed on the
     * worker thread.
     */
    public ClassifyFilter getClassifyFilter() {
        return classifyFilter;
    }

    public void onCreate(SensingAdapter sensingAdapter) {
        this.sensingAdapter = sensingAdapter;
        classifyFilter = new ClassifyFilter();
        workerThread = new HandlerThread(workerThreadName);

        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Quits the worker thread. A batch submitted afterwards is dropped.
     */
    public void onDestroy() {
        workerThread.quit();
    }

    /**
     * onCreate must run first, or workerHandler is null. Every batch is posted to the same single
     * HandlerThread, so batches are processed one at a time, in submission order.
     */
    public void submitSensorData(Sensor sensor, final ArrayList<BandSensorEvent> sensorEvents) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                processSensorData(sensor, sensorEvents);
            }
        });
    }
}

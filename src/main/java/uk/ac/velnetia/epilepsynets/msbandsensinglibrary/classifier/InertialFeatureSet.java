/*
 * Reduces a batch of gyroscope events to six features: the mean, the standard deviation and a
 * count of sign changes of a smoothed per-sample magnitude, for both acceleration and angular
 * velocity. processFeatures drives the steps. It fills the two magnitude arrays and smooths them
 * in place. It then makes one pass to add up sums and crossings and writes the results into
 * featureVector at the index constants. The instance keeps the arrays and results of its last
 * call.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.classifier;

import com.microsoft.band.sensors.BandGyroscopeEvent;
import com.microsoft.band.sensors.BandSensorEvent;

import java.util.ArrayList;

public class InertialFeatureSet {
    /**
     * These are positions in featureVector, and MAX_INDEX is the array length.
     */
    public static final int ACCEL_MEAN_MAGNITUDE = 0;
    public static final int ACCEL_STDEV_MAGNITUDE = 1;
    public static final int ACCEL_ZEROCROSS_MAGNITUDE = 2;
    public static final int GYRO_MEAN_MAGNITUDE = 3;
    public static final int GYRO_STDEV_MAGNITUDE = 4;
    public static final int GYRO_ZEROCROSS_MAGNITUDE = 5;
    public static final int MAX_INDEX = 6;

    private static final String _TAG = "InertialFeatureSet";

    private double accelMagnitude[];
    private double gyroMagnitude[];

    public int dataSize = 0;
    public double featureVector[] = new double[MAX_INDEX];

    /**
     * Each entry is the sum of the squared x, y and z components, with no square root taken, so a
     * reading of (1, 2, 2) gives 9. Every event must be a BandGyroscopeEvent, or the cast throws.
     */
    private void calculateMagnitudeVectors(ArrayList<BandSensorEvent> events) {
        int i = 0;
        dataSize = events.size();
        accelMagnitude = new double[dataSize];
        gyroMagnitude = new double[dataSize];

        for (BandSensorEvent sensorEvent : events) {
            BandGyroscopeEvent gyroscopeEvent = (BandGyroscopeEvent) sensorEvent;
            accelMagnitude[i] = (gyroscopeEvent.getAccelerationX() * gyroscopeEvent.getAccelerationX() +
                    gyroscopeEvent.getAccelerationY() * gyroscopeEvent.getAccelerationY() +
                    gyroscopeEvent.getAccelerationZ() * gyroscopeEvent.getAccelerationZ());
            gyroMagnitude[i] = (gyroscopeEvent.getAngularVelocityX() * gyroscopeEvent.getAngularVelocityX() +
                    gyroscopeEvent.getAngularVelocityY() * gyroscopeEvent.getAngularVelocityY() +
                    gyroscopeEvent.getAngularVelocityZ() * gyroscopeEvent.getAngularVelocityZ());
            i++;
        }
    }

    /**
     * This is first-order smoothing in place. Each output mixes 75% of the raw sample with 25% of
     * the already smoothed previous one, so [4, 8] becomes [4, 7].
     */
    public void lowPassFilter(double x[], int length) {
        for (int i = 1; i < length; i++) {
            x[i] = 0.75 * x[i] + 0.25 * x[i - 1];
        }
    }

    public void processFeatures(ArrayList<BandSensorEvent> events) {
        calculateMagnitudeVectors(events);

        lowPassFilter(accelMagnitude, dataSize);
        lowPassFilter(gyroMagnitude, dataSize);

        // mean + stdev
        double accelXSum = 0.0;
        double gyroXSum = 0.0;
        double accelXSqSum = 0.0;
        double gyroXSqSum = 0.0;

        double accelZC = 0.0;
        double gyroZC = 0.0;

        for (int i = 0; i < dataSize; i++) {
            accelXSum += accelMagnitude[i];
            gyroXSum += gyroMagnitude[i];
            accelXSqSum += accelMagnitude[i] * accelMagnitude[i];
            gyroXSqSum += gyroMagnitude[i] * gyroMagnitude[i];

            if (i > 0) {
                // count zero crossings
                if (accelMagnitude[i - 1] > 0 && accelMagnitude[i] <= 0
                        || accelMagnitude[i - 1] < 0 && accelMagnitude[i] >= 0)
                    accelZC++;
                if (gyroMagnitude[i - 1] > 0 && gyroMagnitude[i] <= 0
                        || gyroMagnitude[i - 1] < 0 && gyroMagnitude[i] >= 0)
                    gyroZC++;
            }
        }

        // An empty batch gives a dataSize of 0, so the means and deviations come out as NaN.
        featureVector[ACCEL_MEAN_MAGNITUDE] = accelXSum / dataSize;
        featureVector[GYRO_MEAN_MAGNITUDE] = gyroXSum / dataSize;
        // The variance is the mean of the squares minus the square of the mean. Samples 2 and 4
        // give 10 - 9 = 1, a deviation of 1.
        featureVector[ACCEL_STDEV_MAGNITUDE] =
                Math.sqrt(accelXSqSum / dataSize
                        - featureVector[ACCEL_MEAN_MAGNITUDE] * featureVector[ACCEL_MEAN_MAGNITUDE]);
        featureVector[GYRO_STDEV_MAGNITUDE] =
                Math.sqrt(gyroXSqSum / dataSize
                        - featureVector[GYRO_MEAN_MAGNITUDE] * featureVector[GYRO_MEAN_MAGNITUDE]);

        featureVector[ACCEL_ZEROCROSS_MAGNITUDE] = accelZC;
        featureVector[GYRO_ZEROCROSS_MAGNITUDE] = gyroZC;
    }
}

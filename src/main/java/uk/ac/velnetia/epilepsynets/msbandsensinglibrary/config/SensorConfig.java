/*
 * Holds the sampling settings for one sensor: how many samples to collect, how long to pause
 * between collections, and the sample rate, with a separate rate type for GSR. Any value a
 * constructor does not set keeps its field default.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config;

import com.microsoft.band.sensors.GsrSampleRate;
import com.microsoft.band.sensors.SampleRate;

public class SensorConfig {
    // raw data collection
    protected int sampleCount = 128;

    protected int sleepDuration = 10000; // in millis

    // rate variables
    protected SampleRate sampleRate = SampleRate.MS32;
    protected GsrSampleRate gsrSampleRate = GsrSampleRate.MS5000;
    /**
     * The constructors that take a sleep duration set this to true when the duration is 0. The
     * no-argument constructor leaves it false.
     */
    protected boolean continuous = false;


    public SensorConfig() {

    }

    public GsrSampleRate getGsrSampleRate() {
        return gsrSampleRate;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    @Override
    public String toString() {
        return "\n" +
                "config.sampleCount = [" + getSampleCount() + "], \n" +
                "config.sleepDuration = [" + getSleepDuration() + "], \n" +
                "config.sampleRate = [" + getSampleRate() + "],\n" +
                "config.gsrSampleRate = [" + getGsrSampleRate() + "]";
    }


    /**
     * A sleepDuration of 0 means no pause and is marked by continuous. Both sample rates keep
     * their defaults of MS32 and MS5000.
     */
    public SensorConfig(int sleepDuration, int sampleCount) {
        this.sleepDuration = sleepDuration;
        this.sampleCount = sampleCount;

        if(sleepDuration == 0)
            this.continuous = true;
    }


    public SensorConfig(int sleepDuration, int sampleCount, SampleRate sampleRate) {
        this.sleepDuration = sleepDuration;
        this.sampleCount = sampleCount;
        this.sampleRate = sampleRate;

        if(sleepDuration == 0)
            this.continuous = true;
    }


    /**
     * Only the GSR rate is set here, so sampleRate stays MS32.
     */
    public SensorConfig(int sleepDuration, int sampleCount, GsrSampleRate gsrSampleRate) {
        this.sleepDuration = sleepDuration;
        this.sampleCount = sampleCount;
        this.gsrSampleRate = gsrSampleRate;

        if(sleepDuration == 0)
            this.continuous = true;
    }


}

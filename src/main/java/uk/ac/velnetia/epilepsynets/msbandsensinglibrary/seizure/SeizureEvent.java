/*
 * Holds one classifier outcome and the timestamp it belongs to, both fixed at construction; the
 * SEIZURE (1) and NOT_SEIZURE (0) constants name the two result values.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure;

public class SeizureEvent {

    public static final int SEIZURE     = 1;
    public static final int NOT_SEIZURE = 0;
    private double timestamp;
    private int classifierResult;


    public SeizureEvent(double timestamp, int classifierResult) {
        this.timestamp = timestamp;
        this.classifierResult = classifierResult;
    }

    public int getClassifierResult() {
        return classifierResult;
    }

    public double getTimestamp() {
        return timestamp;
    }
}

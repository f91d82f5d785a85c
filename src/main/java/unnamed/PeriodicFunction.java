/*
 * Stores sorted (position, value) points on the unit interval and uses their piecewise-linear
 * curve as a varying rate that reshapes a periodic wave. prepare() rescales the values and fills
 * the running trapezoid integral. integralAt then maps an input phase to a warped phase, which
 * waveValue and waveDerivative feed to the waveform chosen by shape. prepare() must run after the
 * last addPoint, because addPoint replaces integral with zeros.
 */
package unnamed;

import java.util.Arrays;

public class PeriodicFunction {
    float[] periods = {};
    double[] positions = {};
    double[] integral;
    double twoPi = 2 * Math.PI;
    String formula;
    CustomCurve expression;
    int shape;
    private boolean prepared = false;

    /**
     * Inserts the point at its sorted place found by binary search, so positions stays ascending.
     * An equal position goes in at the index the search returns.
     */
    public void addPoint(double x, float y) {
        int len = periods.length + 1;
        int pos = Arrays.binarySearch(positions, x);
        pos = (pos < 0) ? (-pos - 1) : pos; // insert pos
        positions = Arrays.copyOf(positions, len);
        periods = Arrays.copyOf(periods, len);
        integral = new double[len];
        // shift the later points up to make room at the insert pos
        System.arraycopy(positions, pos, positions, pos + 1, len - pos - 1);
        System.arraycopy(periods, pos, periods, pos + 1, len - pos - 1);
        positions[pos] = x;
        periods[pos] = y;

        prepared = false;
    }

    /**
     * Linear interpolation between the points around x, with x clamped into (0, 1). Needs one
     * point below and one above the clamped x. An exact hit on a stored position after the first
     * returns that point's value.
     * Example: points (0,1),(1,3) at x=0.5 give m=2, b=1 and a result of 2.
     */
    double interpolateAmplitude(double x) {
        double ret = 0;

        if (x <= 0) x = 1E-5;
        else if (x >= 1) x = .999999;

        int pos = Arrays.binarySearch(positions, x);
        if (pos > 0) return periods[pos];
        if (pos != 0) {
            pos = -pos - 1;
            double m = (periods[pos] - periods[pos - 1]) / (positions[pos] - positions[pos - 1]);
            double b = periods[pos - 1] - m * positions[pos - 1];
            ret = b + m * x;
        }
        return ret;
    }

    /**
     * Returns the stored integral up to the segment start, plus the exact area of the linear
     * segment from there to x, with x clamped to [0, 1]. Example: after prepare() on (0,1),(1,3),
     * values are 2,6; at x=0.5 m=4, b=2, giving 0 + 1 + 0.5 = 1.5.
     */
    double integralAt(double x) {
        double ret = 0;
        if (x < 0) x = 0;
        else if (x > 1) x = 1;
        int pos = Arrays.binarySearch(positions, x);
        if (pos > 0) return integral[pos];
        if (pos != 0) {
            pos = -pos - 1;

            double m = (periods[pos] - periods[pos - 1]) / (positions[pos] - positions[pos - 1]);
            double b = periods[pos - 1] - m * positions[pos - 1];
            ret = integral[pos - 1] + b * (x - positions[pos - 1]) + m * (x * x - positions[pos - 1] * positions[pos - 1]) / 2;
        }
        return ret;
    }

    /**
     * Each case returns the slope of the matching waveValue shape, with the amplitude taken from
     * the curve at phaseIn plus widthOff. The default is the cosine slope of the sine wave.
     */
    public double waveDerivative(double phaseIn, double phaseOff, double widthOff) {

        double phaseT = phaseOff + integralAt(phaseIn);
        double scaleY = interpolateAmplitude(phaseIn) + widthOff;
        switch (shape) {
            case 1:
                return 0;
            case 2:
                return 4 * scaleY * Math.signum(((phaseT * 4) + 3) % 4 - 2);
            case 3:
                return 2 * scaleY;
            case 4:
                return -2 * scaleY;
            case 7:
                return expression.getSlope((phaseT) % 1, 0);
            case 5:
                return -twoPi * scaleY * Math.sin(twoPi * phaseT);
            case 6:
                return 4 * scaleY * ((((phaseT * 4) + 2) % 4 - 2));

        }
        return scaleY * twoPi * Math.cos(twoPi * phaseT);
    }

    /**
     * Example: shape 3 at posT=0.25 gives (0.5+1)%2-1 = 0.5, a rising ramp from -1 to 1 over each
     * cycle.
     */
    public double waveValue(double phase, double off) {

        double posT = integralAt(phase) + off;

        switch (shape) {
            case 2:
                double dt1 = Math.abs(((posT * 4) + 1) % 4 - 2);
                return 1 - dt1;
            case 6:
                double dt = 1 - Math.abs((posT * 4) % 4 - 2);
                return 1 - dt * dt;
            case 1:
                return Math.signum(.5 - (posT) % 1);
            case 3:
                return (2 * posT + 1) % 2 - 1;
            case 4:
                return 1 - (2 * posT + 1) % 2;
            case 7:
                return expression.getValue((posT) % 1, 0);
            case 5:
                return Math.cos(twoPi * posT);
        }
        return Math.sin(twoPi * posT);
    }

    /**
     * Multiplies every value by sum/area, which makes the trapezoid area equal the original sum of
     * values; avg holds that sum. Example: (0,1),(1,3) have sum 4 and area 2, so the values become
     * 2 and 6 and integral[1] is 4.
     */
    public void prepare() {
        double avg = 0;
        double n;
        for (int i = 0; i < periods.length; i++) {
            avg += periods[i];

        }
        double area = 0;
        for (int i = 1; i < periods.length; i++) {
            float h = (float) (periods[i] + periods[i - 1]) / 2f;
            n = (positions[i] - positions[i - 1]) * h;
            area += n;

        }
        for (int i = 0; i < periods.length; i++) {
            periods[i] *= (avg / area);
        }

        // now re-do area
        integral[0] = 0;
        for (int i = 1; i < periods.length; i++) {
            float h = (float) (periods[i] + periods[i - 1]) / 2f;
            n = (positions[i] - positions[i - 1]) * h;
            integral[i] = integral[i - 1] + n;
        }

        prepared = true;

    }

    /**
     * A null exp keeps the earlier parsed curve, which shape 7 uses.
     */
    public void configure(int wavetype, String exp) {
        shape = wavetype;
        formula = exp;
        if (exp != null) {

            expression = CustomCurve.parse(exp);
        }

    }

    @Override
    public String toString() {
        return "pos =" + Arrays.toString(positions) + " period=" + Arrays.toString(periods);
    }
}

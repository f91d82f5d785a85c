package unnamed;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class for interpolating values and their rate of change.
 */
public abstract class CurveInterpolator {
    /**
     * Printed first by toString, so it shows "null" when unset.
     */
    private String name;
    private CurveState state;
    private VectorFunction spline;
    private int type = 0;
    private String tag = null;
    public int flag = 0;
    ArrayList<Knot> points = new ArrayList<>();

    /**
     * get the value of the curve at a given time
     *
     * @param time the time of the animation
     * @return the animation value
     */

    public float valueAt(float time) {
        // Throws until buildCurve has run with at least one point.
        return (float) state.evaluateSecond(time);
    }

    /**
     * get the rate of change of the curve at a given time
     *
     * @param time the time of the animation
     * @return the animation value
     */

    public float rateAt(float time) {
        return (float) state.evaluateFirst(time);
    }

    /**
     * Add a point to the curve
     *
     * @param Position the position along the curve (0 - 100)
     * @param type     The type of the curve
     * @param tag      A string passed to the curve together with the type
     * @param flag     The new flag; -1 keeps the current one
     * @param slopeOut first knot value
     * @param slopeIn  second knot value
     * @param weight   third knot value
     * @param value    The value at this knot
     */
    public void addPoint(int Position, int type, String tag, int flag, float slopeOut, float slopeIn, float weight, float value) {
        // Points stay unsorted until buildCurve. The type and tag from the last call apply to the
        // whole curve.
        points.add(new Knot(Position, slopeOut, slopeIn, weight, value));
        if (flag != -1) {
            this.flag = flag;
        }
        this.type = type;
        this.tag = tag;
    }

    /**
     * Add a point to the curve - This allows additional data to be added at each knot
     *
     * @param Position the position along the curve (0 - 100)
     * @param type     The type of the curve
     * @param tag      A string passed to the curve together with the type
     * @param flag     The new flag; -1 keeps the current one
     * @param slopeOut first knot value
     * @param slopeIn  second knot value
     * @param weight   third knot value
     * @param value    The value at this knot
     * @param data     Additional data
     */
    public void addPointWithData(int Position, int type, String tag, int flag, float slopeOut, float slopeIn, float weight, float value, Object data) {
        points.add(new Knot(Position, slopeOut, slopeIn, weight, value));
        if (flag != -1) {
            this.flag = flag;
        }
        this.type = type;
        // Runs before the tag is updated, so the hook still sees the previous tag.
        onDataChanged(data);
        this.tag = tag;
    }

    /**
     * Called with the additional data passed to addPointWithData
     *
     * @param data additional data
     */
    protected void onDataChanged(Object data) {
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sorts the points by position and builds the curve from them.
     */
    public void buildCurve(float smoothing) {
        int count = points.size();
        // With no points the state stays unbuilt, and valueAt and rateAt cannot be used.
        if (count == 0)
            return;
        // Sorts the point list in place, so toString also lists the points in position order.
        Collections.sort(points, new Comparator<Knot>() {
            @Override
            public int compare(Knot e1, Knot t1) {
                return Integer.compare(e1.position, t1.position);
            }
        });
        double[] pos = new double[count];
        double[][] values = (double[][]) Array.newInstance(double.class, count, 3);
        state = new CurveState(type, tag, flag, count);
        count = 0;
        for (Knot e : points) {
            pos[count] = e.position * .01;
            values[count][0] = e.value;
            values[count][1] = e.slopeIn;
            values[count][2] = e.tension;
            state.setKnot(count, e.position, e.slopeOut, e.slopeIn, e.tension, e.value);
            count++;
        }
        state.finish(smoothing);
        spline = VectorFunction.create(0, pos, values);
    }

    public boolean isFlagged() {
        return flag == 1;
    }

    @Override
    public String toString() {
        String str = name;
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        for (Knot e : points) {
            str += "[" + (e.position) + " , " + decimalFormat.format(e.value) + "] ";
        }
        return str;

    }

    /**
     * Inner class describes the state of a curve.
     */
    static class CurveState {
        /**
         * The periodic part, combined with the spline-driven coefficients.
         */
        PeriodicFunction curve = new PeriodicFunction();
        int type;
        float smoothing;
        double[] positions;
        double[] coefficients;
        double[] scratch;
        float[] slopesIn;
        float[] slopesOut;
        float[] weights;
        float[] tensions;
        float[] values;
        VectorFunction splineModel;
        private final int xIndex = 0;
        private final int yIndex = 1;
        private final int zIndex = 2;
        private final int mode;

        CurveState(int type, String tag, int mode, int count) {
            this.mode = mode;
            this.type = type;
            curve.configure(type, tag);
            weights = new float[count];
            positions = new double[count];
            values = new float[count];
            slopesIn = new float[count];
            slopesOut = new float[count];
            tensions = new float[count];
        }

        /**
         * Uses the product rule on x + a*z: x' + a*z' + a'*z. Here scratch holds the derivatives
         * and coefficients holds the values.
         */
        public double evaluateFirst(float t) {
            if (splineModel != null) {
                splineModel.fillDerivatives(t, scratch);
                splineModel.fillValues(t, coefficients);
            } else {
                scratch[xIndex] = 0;
                scratch[yIndex] = 0;
                scratch[zIndex] = 0;
            }
            double a = curve.waveValue(t, coefficients[yIndex]);
            double da = curve.waveDerivative(t, coefficients[yIndex], scratch[yIndex]);
            return scratch[0] + a * scratch[zIndex] + da * coefficients[zIndex];
        }

        /**
         * With a single knot there is no spline, so that knot's stored values are used for every
         * t.
         */
        public double evaluateSecond(float t) {
            if (splineModel != null) {
                splineModel.fillValues(t, coefficients);
            } else {
                coefficients[xIndex] = slopesIn[0];
                coefficients[yIndex] = slopesOut[0];
                coefficients[zIndex] = weights[0];
            }
            double a = curve.waveValue(t, coefficients[yIndex]);
            return coefficients[xIndex] + a * coefficients[zIndex];
        }

        public void setKnot(int knot, int position, float value, float slopeIn, float slopeOut, float weight) {
            // Maps the 0–100 range onto 0–1; for example, 25 becomes 0.25.
            positions[knot] = position / 100.0;
            values[knot] = value;
            slopesIn[knot] = slopeIn;
            slopesOut[knot] = slopeOut;
            weights[knot] = weight;
        }

        public void finish(float smoothing) {
            double[][] values;
            this.smoothing = smoothing;
            values = (double[][]) Array.newInstance(double.class, positions.length, 3);
            // Sized count + 2 so that indices 0 to 2 exist even for a single knot.
            coefficients = new double[weights.length + 2];
            scratch = new double[weights.length + 2];
            // Pads the periodic curve so it covers 0 to 1. The added ends hold the edge knot
            // values.
            if (positions[0] > 0) {
                curve.addPoint(0, this.values[0]);
            }
            if (positions[positions.length - 1] < 1) {
                curve.addPoint(1, this.values[positions.length - 1]);
            }

            for (int i = 0; i < values.length; i++) {
                values[i][xIndex] = slopesIn[i];
                values[i][yIndex] = slopesOut[i];
                values[i][zIndex] = weights[i];
                curve.addPoint(positions[i], this.values[i]);
            }
            curve.prepare();
            // A spline needs at least two positions.
            if (positions.length > 1) {
                splineModel = VectorFunction.create(0, positions, values);
            } else {

                splineModel = null;
            }
        }
    }

    /**
     * Class to hold a Knot
     */
    static class Knot {
        int position;
        float value;
        float slopeIn;
        float slopeOut;
        float tension;

        /**
         * Callers pass slopeOut before slopeIn, which is not the field order.
         */
        public Knot(int Position, float slopeOut, float slopeIn, float tension, float value) {
            this.position = Position;
            this.value = value;
            this.slopeIn = slopeIn;
            this.slopeOut = slopeOut;
            this.tension = tension;
        }
    }

}

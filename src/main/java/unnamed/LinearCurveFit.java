package unnamed;

/**
 * Connects a series of points with straight lines. Outside the range of the
 * time points the values are extrapolated along the slope of the nearest
 * segment.
 *
 * The time points are assumed to be monotonically increasing.
 */
public class LinearCurveFit extends VectorFunction {

    private double totalLength = Double.NaN;
    double[] slopes;
    private double[] times;
    private double[][] values;
    private boolean extrapolate = true;

    /**
     * @param timePoints the monotonically increasing time points
     * @param pValues the values at each time point, one row per time point
     */
    public LinearCurveFit(double[] timePoints, double[][] pValues) {
        // pValues needs at least one row. The width comes from the first row, and every row is
        // taken to have the same width.
        int dimensions = pValues[0].length;

        // Scratch buffer that fillValues and fillFloats overwrite when they extrapolate, so
        // concurrent calls on one instance share it.
        slopes = new double[dimensions];

        // Both arrays are kept by reference. Later changes made by the caller change the curve.
        times = timePoints;
        values = pValues;
        if (dimensions > 2) {
            double last_x = 0;
            double last_y = 0;
            totalLength = 0;
            for (int i = 0; i < timePoints.length; i++) {
                double x = pValues[i][0];
                double y = pValues[i][0];
                if (i > 0) {
                    double dx = x - last_x;
                    double dy = y - last_y;
                    double h = Math.hypot(dx, dy);

                }
                last_x = x;
                last_y = y;
            }
            totalLength = 0;
        }
    }

    /**
     * Evaluates a single dimension of the curve.
     *
     * @param timePoint the time to evaluate at
     * @param num the dimension to evaluate
     * @return the value
     */
    @Override
    public double valueAt(double timePoint, int num) {
        int count = times.length;
        // extrapolate starts true and nothing in this class changes it.
        if (extrapolate) {
            if (timePoint <= times[0]) {
                // Example: times {0, 10} with values {0} and {20} give slope 2, so timePoint -5
                // returns 0 + (-5 × 2) = -10.
                return values[0][num] + (timePoint - times[0]) * derivativeAt(times[0], num);
            }
            if (timePoint >= times[count - 1]) {
                return values[count - 1][num] + (timePoint - times[count - 1]) * derivativeAt(times[count - 1], num);
            }
        } else {
            if (timePoint <= times[0]) {
                return values[0][num];
            }
            if (timePoint >= times[count - 1]) {
                return values[count - 1][num];
            }
        }
        // Linear search, so each call costs time proportional to the number of points.
        for (int i = 0; i < count - 1; i++) {
            if (timePoint == times[i]) {
                return values[i][num]; // return exact
            }
            if (timePoint < times[i + 1]) {
                double x;
                // Reaching here means times[i] <= timePoint < times[i+1], so h is positive.
                double h = (times[i + 1] - times[i]);
                // Fraction along the segment. For times 10 and 20, timePoint 15 gives x = 0.5, the
                // midpoint of the two values.
                x = (timePoint - times[i]) / h;
                return (values[i][num] * (1 - x) + values[i + 1][num] * x);
            }
        }
        // A NaN timePoint fails every comparison above and ends here with 0.
        return 0;

    }

    /**
     * Evaluates all dimensions of the curve.
     *
     * @param timePoint the time to evaluate at
     * @param dimension the array into which the values are filled
     */
    @Override
    public void fillValues(double timePoint, double[] dimension) {
        int count = times.length;
        int length = values[0].length;
        if (extrapolate) {
            if (timePoint <= times[0]) {
                // Overwrites the shared slopes buffer before it is used.
                fillDerivatives(times[0], slopes);
                for (int i = 0; i < length; i++) {
                    dimension[i] = values[0][i] + (timePoint - times[0]) * slopes[i];
                }
                return;
            }
            if (timePoint >= times[count - 1]) {
                fillDerivatives(times[count - 1], slopes);
                for (int i = 0; i < length; i++) {
                    dimension[i] = values[count - 1][i] + (timePoint - times[count - 1]) * slopes[i];
                }
                return;
            }
        } else {
            if (timePoint <= times[0]) {
                for (int i = 0; i < length; i++) {
                    dimension[i] = values[0][i];
                }
                return;
            }
            if (timePoint >= times[count - 1]) {
                for (int i = 0; i < length; i++) {
                    dimension[i] = values[count - 1][i];
                }
                return;
            }
        }
        // A NaN timePoint fails every comparison and leaves dimension unchanged.
        for (int i = 0; i < count - 1; i++) {
            // There is no return here. The next check interpolates with x = 0 and writes the same
            // values.
            if (timePoint == times[i]) {
                for (int j = 0; j < length; j++) {
                    dimension[j] = values[i][j];
                }
            }
            if (timePoint < times[i + 1]) {
                double x;
                double h = (times[i + 1] - times[i]);
                x = (timePoint - times[i]) / h;
                for (int num = 0; num < length; num++) {
                    dimension[num] = (values[i][num] * (1 - x) + values[i + 1][num] * x);
                }
                return;
            }
        }
    }

    /**
     * Evaluates all dimensions of the curve as floats.
     *
     * @param timePoint the time to evaluate at
     * @param dimension the array into which the values are filled
     */
    @Override
    public void fillFloats(double timePoint, float[] dimension) {
        int count = times.length;
        int length = values[0].length;
        if (extrapolate) {
            if (timePoint <= times[0]) {
                fillDerivatives(times[0], slopes);
                for (int i = 0; i < length; i++) {
                    // Computed in double and narrowed to float only when stored.
                    dimension[i] = (float) (values[0][i] + (timePoint - times[0]) * slopes[i]);
                }
                return;
            }
            if (timePoint >= times[count - 1]) {
                fillDerivatives(times[count - 1], slopes);
                for (int i = 0; i < length; i++) {
                    dimension[i] = (float) (values[count - 1][i] + (timePoint - times[count - 1]) * slopes[i]);
                }
                return;
            }
        } else {
            if (timePoint <= times[0]) {
                for (int i = 0; i < length; i++) {
                    dimension[i] = (float) values[0][i];
                }
                return;
            }
            if (timePoint >= times[count - 1]) {
                for (int i = 0; i < length; i++) {
                    dimension[i] = (float) values[count - 1][i];
                }
                return;
            }
        }
        // Same segment search as fillValues. A NaN timePoint leaves dimension unchanged.
        for (int i = 0; i < count - 1; i++) {
            if (timePoint == times[i]) {
                for (int j = 0; j < length; j++) {
                    dimension[j] = (float) values[i][j];
                }
            }
            if (timePoint < times[i + 1]) {
                double x;
                double h = (times[i + 1] - times[i]);
                x = (timePoint - times[i]) / h;
                for (int num1 = 0; num1 < length; num1++) {
                    dimension[num1] = (float) (values[i][num1] * (1 - x) + values[i + 1][num1] * x);
                }
                return;
            }
        }
    }

    /**
     * Returns the slope of a single dimension at the given time, clamped to
     * the range of the time points.
     *
     * @param x the time
     * @param numPoints the dimension
     * @return the slope
     */
    @Override
    public double derivativeAt(double x, int numPoints) {
        int length = times.length;
        // Clamped into range, so outside the time points the slope of the nearest end segment is
        // used.
        if (x < times[0]) {
            x = times[0];
        } else if (x >= times[length - 1]) {
            x = times[length - 1];
        }
        for (int i = 0; i < length - 1; i++) {
            // At an interior point the segment ending there is used. For times {0, 10, 20}, x = 10
            // gives the slope of the 0 to 10 segment.
            if (x <= times[i + 1]) {
                double h = times[i + 1] - times[i];

                return (values[i + 1][numPoints] - values[i][numPoints]) / h;
            }
        }
        // Reached with a single time point, so extrapolation from one point stays flat.
        return 0;

    }

    /**
     * Fills the slopes of all dimensions at the given time, clamped to the
     * range of the time points.
     *
     * @param x the time
     * @param numPoints an array into which the slopes are filled
     */
    @Override
    public void fillDerivatives(double x, double[] numPoints) {
        int length = times.length;
        int dimensions = values[0].length;

        if (x <= times[0]) {
            x = times[0];
        } else if (x >= times[length - 1]) {
            x = times[length - 1];
        }
        // With a single time point the loop never runs and numPoints keeps its previous contents.
        for (int i = 0; i < length - 1; i++) {
            if (x <= times[i + 1]) {
                double h = times[i + 1] - times[i];
                for (int ii = 0; ii < dimensions; ii++) {
                    double slope = (values[i + 1][ii] - values[i][ii]) / h;
                    numPoints[ii] = slope;
                }
                return;
            }
        }
    }

    /**
     * return the time points defining the curve
     *
     * @return the time points
     */
    @Override
    public double[] getCoefficients() {
        // Returns the internal array itself. Writes to it change the curve.
        return times;
    }
}

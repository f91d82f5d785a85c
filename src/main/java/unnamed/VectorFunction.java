/*
 * Base for vector-valued curves sampled at parameter t. create chooses a cubic, single-point or
 * linear implementation, and createFromIndices builds an indexed fit. Implementations return one
 * component i, fill double or float arrays, give derivatives, and expose their coefficients.
 * SinglePointFunction gives the same values for every t, with zero derivatives.
 */
package unnamed;

public abstract class VectorFunction {
    public static final int TYPE_CUBIC = 0;

    /**
     * Private, so callers reach it only by passing exactly one point.
     */
    private static final int TYPE_POINT = 2;

    public static
    VectorFunction create(int type,
                          double[] points,
                          double[][] coefficients){
        // A single point overrides the requested type. For example, points {0.5} with type 0 still
        // gives a SinglePointFunction.
        if(points.length == 1) {
            type = TYPE_POINT;
        }

        switch (type) {
            case TYPE_CUBIC:
                return new CubicCurveFit(points, coefficients);
            case TYPE_POINT:
                return new SinglePointFunction(points[0], coefficients[0]);
            default:
                // Any type other than cubic or point gives a linear fit.
                return new LinearCurveFit(points, coefficients);
        }
    }

    public static
    VectorFunction createFromIndices(int[] indices,
                                     double[] points,
                                     double[][] coefficients){
        return new IndexedCurveFit(indices, points, coefficients);
    }

    public abstract double valueAt(double t, int i);

    public abstract void fillValues(double t, double[] v);

    public abstract void fillFloats(double t, float[] v);

    public abstract double derivativeAt(double t, int i);

    public abstract void fillDerivatives(double t, double[] v);

    public abstract double[] getCoefficients();

    /**
     * Constant curve: values holds the output vector, and value is the single point's position.
     */
    static class SinglePointFunction extends VectorFunction {
        double value;
        double[] values;

        SinglePointFunction(double value, double[] values){
            this.value = value;
            this.values = values;
        }

        @Override
        public double valueAt(double t, int i) {
            return values[i];
        }

        @Override
        public void fillValues(double t, double[] v) {
            // v must hold at least values.length entries, or the copy throws.
            System.arraycopy(values, 0, v, 0, values.length);
        }

        @Override
        public void fillFloats(double t, float[] v) {
            for(int i = 0; i < values.length; i++){
                v[i] = (float)values[i];
            }
        }

        @Override
        public double derivativeAt(double t, int i) {
            return 0.0;
        }

        @Override
        public void fillDerivatives(double t, double[] v) {
            for(int i = 0; i < values.length; i++){
                v[i] = 0.0;
            }
        }

        @Override
        public double[] getCoefficients() {
            // Returns the single point's position wrapped in a new array.
            return new double[] { value };
        }
    }
}

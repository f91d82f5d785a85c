/*
 * Rounds a timed point to whole coordinates and renders points, or offsets between them, as
 * compact text; equality is by value, so points can be compared or used as map keys.
 */
package com.belbemex.core.helpers.digitalsignature;

class IntPoint {
    final Integer x;
    final Integer y;


    public IntPoint(TimedPoint point) {
        x = Math.round(point.x);
        y = Math.round(point.y);
    }

    /**
     * A space separates the numbers only when y is non-negative, because a negative y's minus sign
     * already separates them: (3,4) gives "3 4" and (3,-4) gives "3-4".
     */
    public String formatCoordinates() {
        StringBuilder sb = new StringBuilder();
        sb.append(x);
        if (y >= 0) {
            sb.append(" ");
        }
        sb.append(y);


        return sb.toString();
    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * (5,7) measured from (2,9) gives the offset (3,-2), rendered as "3-2".
     */
    public String differenceFrom(IntPoint point) {
        return new IntPoint(this.x - point.x, this.y - point.y).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || IntPoint.class != o.getClass()) return false;

        IntPoint intPoint = (IntPoint) o;

        if (!x.equals(intPoint.x)) return false;
        return y.equals(intPoint.y);
    }

    @Override
    public int hashCode() {
        int result = x.hashCode();
        result = 31 * result + y.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return formatCoordinates();
    }
}

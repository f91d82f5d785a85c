/*
 * Each builder starts at (0, 0) with angle and heading 270 degrees. lineTo and addArc both append
 * a segment, then add an op through addOp, which first inserts a turning arc from the current
 * angle to the op's start angle. draw replays the segments into a Path. snapshot first turns to
 * the heading, then freezes the ops so shadows can be rendered later. moveTo and reset clear both
 * lists, so a shape has to be built again after them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.google.android.material.shadow.ShadowRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a shape twice: as segments appended to an android Path by draw, and as ops a ShadowRenderer
 * draws, with angle bookkeeping that adds turning arcs between ops.
 */
public class PathShapeBuilder {

    @Deprecated
    public float angle;
    @Deprecated
    public float currentX;
    @Deprecated
    public float currentY;
    @Deprecated
    public float heading;
    @Deprecated
    public float startX;
    @Deprecated
    public float startY;

    /**
     * Replayed in order by draw. Turning arcs from rotateTo go only into ops, never into this
     * list.
     */
    private final List<PathSegment> segments;
    private final List<PathShapeBuilder.PathOp> ops;

    public PathShapeBuilder() {
        this.segments = new ArrayList<>();
        this.ops = new ArrayList<>();
        moveTo(0f, 0f);
    }

    // Adds an arc op that turns the current angle to the target, unless the turn is more than 180 degrees
    private void rotateTo(float targetAngle) {
        if (getAngle() != targetAngle) {
            // Example: from angle 270 to target 0 gives (0 - 270 + 360) % 360 = 90, so a 90 degree
            // arc is added. From 0 to 270 gives 270, which is above 180, so the method returns
            // early: no arc is added and the angle is left unchanged.
            float sweep = ((targetAngle - getAngle()) + 360f) % 360f;
            if (sweep > 180f) {
                return;
            }
            // Left equals right and top equals bottom, so the turning arc is an oval of zero size
            // at the current point.
            ArcSegment arcSegment = new ArcSegment(getCurrentX(), getCurrentY(), getCurrentX(), getCurrentY());
            arcSegment.setStartAngle(getAngle());
            arcSegment.setSweepAngle(sweep);
            this.ops.add(new ArcOp(arcSegment));
            setAngle(targetAngle);
        }
    }

    private float getAngle() {
        return this.angle;
    }

    private float getHeading() {
        return this.heading;
    }

    private void setAngle(float angle) {
        this.angle = angle;
    }

    private void setHeading(float heading) {
        this.heading = heading;
    }

    private void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    private void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    private void setStartX(float startX) {
        this.startX = startX;
    }

    private void setStartY(float startY) {
        this.startY = startY;
    }

    private void addOp(PathOp pathOp, float startAngle, float endAngle) {
        rotateTo(startAngle);
        // The op follows any turning arc, and the angle then becomes the op's end angle, which the
        // next addOp measures its turn from.
        this.ops.add(pathOp);
        setAngle(endAngle);
    }

    public void addArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        ArcSegment arcSegment = new ArcSegment(left, top, right, bottom);
        arcSegment.setStartAngle(startAngle);
        arcSegment.setSweepAngle(sweepAngle);
        this.segments.add(arcSegment);
        ArcOp arcOp = new ArcOp(arcSegment);
        float endAngle = startAngle + sweepAngle;
        // a negative sweep runs the arc the other way, so the op's angles are flipped by 180 degrees
        boolean reversed = sweepAngle < 0f;
        // Example: start 0 with sweep -90 ends at -90. Because the sweep is negative, the op is
        // entered at 180 and left at (180 - 90) % 360 = 90. With start 180 and sweep 90, the
        // angles are used as given: 180 in, 270 out.
        addOp(arcOp, reversed ? (startAngle + 180f) % 360f : startAngle, reversed ? (180f + endAngle) % 360f : endAngle);
        double endRadians = endAngle;
        // The current point moves to the arc's end on its oval: the centre plus half the width or
        // height times the cosine or sine of the end angle. For bounds (0, 0, 100, 100) and end 90
        // this gives (50, 100).
        setCurrentX((left + right) * 0.5f + (right - left) / 2f * (float) Math.cos(Math.toRadians(endRadians)));
        setCurrentY((top + bottom) * 0.5f + (bottom - top) / 2f * (float) Math.sin(Math.toRadians(endRadians)));
    }

    public void draw(Matrix matrix, Path path) {
        for (int i = 0; i < this.segments.size(); i++) {
            // Each segment is applied with the same matrix, in the order the calls were made.
            this.segments.get(i).applyTo(matrix, path);
        }
    }

    PathOp snapshot(final Matrix transform) {
        // This may append a final turning arc to the builder's own ops list and change its angle
        // before the copy is taken.
        rotateTo(getHeading());
        // The list is copied, so ops added or cleared later do not change this snapshot. The op
        // objects themselves are shared.
        final List<PathOp> arrayList = new ArrayList<>(this.ops);
        return new PathOp() {
            @Override
            public void draw(Matrix matrix, ShadowRenderer renderer, int shadowElevation, Canvas canvas) {
                // the copied ops are drawn with the transform captured at snapshot time
                for (PathOp op : arrayList) {
                    // The matrix passed to draw is ignored, and every op uses the transform that
                    // was given to snapshot.
                    op.draw(transform, renderer, shadowElevation, canvas);
                }
            }
        };
    }

    float getCurrentX() {
        return this.currentX;
    }

    float getCurrentY() {
        return this.currentY;
    }

    float getStartX() {
        return this.startX;
    }

    float getStartY() {
        return this.startY;
    }

    public void lineTo(float x, float y) {
        LineSegment lineSegment = new LineSegment();
        lineSegment.x = x;
        lineSegment.y = y;
        this.segments.add(lineSegment);
        // The current point is captured as the line's start before it is moved. Going from (0, 0)
        // to (10, 10) gives atan(1) = 45 degrees, so the op is entered and left at 315.
        LineOp p = new LineOp(lineSegment, getCurrentX(), getCurrentY());
        addOp(p, 270f + p.getAngle(), 270f + p.getAngle());
        setCurrentX(x);
        setCurrentY(y);
    }

    public void moveTo(float x, float y) {
        // Facing 270 with zero turn, so the heading is also 270.
        reset(x, y, 270f, 0f);
    }

    public void reset(float x, float y, float angle, float turn) {
        setStartX(x);
        setStartY(y);
        setCurrentX(x);
        setCurrentY(y);
        setAngle(angle);
        // The heading is where snapshot turns to. For example, an angle of 270 with a turn of 180
        // gives 90.
        setHeading((angle + turn) % 360f);
        this.segments.clear();
        this.ops.clear();
    }

    public static class ArcSegment extends PathSegment {

        @Deprecated
        public float bottom;
        @Deprecated
        public float left;
        @Deprecated
        public float right;
        @Deprecated
        public float startAngle;
        @Deprecated
        public float sweepAngle;
        @Deprecated
        public float top;
        /**
         * Shared by every ArcSegment and set again on each applyTo call before arcTo reads it.
         */
        private static final RectF bounds = new RectF();

        public ArcSegment(float left, float top, float right, float bottom) {
            super();
            setLeft(left);
            setTop(top);
            setRight(right);
            setBottom(bottom);
        }

        private float getBottom() {
            return this.bottom;
        }

        private float getLeft() {
            return this.left;
        }

        private float getRight() {
            return this.right;
        }

        private float getStartAngle() {
            return this.startAngle;
        }

        private float getSweepAngle() {
            return this.sweepAngle;
        }

        private float getTop() {
            return this.top;
        }

        private void setBottom(float bottom) {
            this.bottom = bottom;
        }

        private void setLeft(float left) {
            this.left = left;
        }

        private void setRight(float right) {
            this.right = right;
        }

        private void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        private void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        private void setTop(float top) {
            this.top = top;
        }

        @Override
        public void applyTo(Matrix matrix, Path path) {
            // The path is moved back into untransformed space, the arc is appended in local
            // coordinates, and then the matrix is applied again. The path therefore builds up in
            // matrix space while the segment keeps its raw numbers.
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            path.transform(inverse);
            ArcSegment.bounds.set(getLeft(), getTop(), getRight(), getBottom());
            // With forceMoveTo false, Path.arcTo draws a line from the path's current point to the
            // arc's start instead of starting a new contour.
            path.arcTo(ArcSegment.bounds, getStartAngle(), getSweepAngle(), false);
            path.transform(matrix);
        }
    }

    /**
     * Holds only an end point. Its start is the path's current point when applyTo runs.
     */
    public static class LineSegment extends PathSegment {

        private float x;
        private float y;

        @Override
        public void applyTo(Matrix matrix, Path path) {
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            path.transform(inverse);
            path.lineTo(this.x, this.y);
            path.transform(matrix);
        }
    }

    public static abstract class PathSegment {
        /**
         * Scratch matrix, one per segment, that applyTo fills with the inverse of the given
         * matrix.
         */
        protected final Matrix matrix = new Matrix();

        public abstract void applyTo(Matrix matrix, Path path);
    }

    static class ArcOp extends PathOp {

        private final ArcSegment arc;

        public ArcOp(ArcSegment arcSegment) {
            this.arc = arcSegment;
        }

        @Override
        public void draw(Matrix matrix, ShadowRenderer renderer, int shadowElevation, Canvas canvas) {
            float startAngle = this.arc.getStartAngle();
            float sweepAngle = this.arc.getSweepAngle();
            // For turning arcs made by rotateTo, this oval has zero size at the point where the
            // turn happens.
            renderer.drawCornerShadow(canvas, matrix, new RectF(this.arc.getLeft(), this.arc.getTop(), this.arc.getRight(), this.arc.getBottom()), shadowElevation, startAngle, sweepAngle);
        }
    }

    static class LineOp extends PathOp {

        private final LineSegment line;
        private final float translateX;
        private final float translateY;

        public LineOp(LineSegment lineSegment, float translateX, float translateY) {
            this.line = lineSegment;
            this.translateX = translateX;
            this.translateY = translateY;
        }

        @Override
        public void draw(Matrix matrix, ShadowRenderer renderer, int shadowElevation, Canvas canvas) {
            // The edge is drawn as a horizontal strip from the origin, with length equal to the
            // line's length. It is then placed by translating to the start point and rotating by
            // the line's angle. From (0, 0) to (3, 4) this gives length 5 and about 53.13 degrees.
            float dy = this.line.y - this.translateY;
            float dist = (float) Math.hypot(dy, this.line.x - this.translateX);
            RectF rectF = new RectF(0f, 0f, dist, 0f);
            Matrix shadowMatrix = new Matrix(matrix);
            shadowMatrix.preTranslate(this.translateX, this.translateY);
            shadowMatrix.preRotate(getAngle());
            renderer.drawEdgeShadow(canvas, shadowMatrix, rectF, shadowElevation);
        }

        float getAngle() {
            return (float) Math.toDegrees(Math.atan((this.line.y - this.translateY) / (this.line.x - this.translateX)));
        }
    }

    abstract static class PathOp {
        static final Matrix identityMatrix = new Matrix();

        public abstract void draw(Matrix matrix, ShadowRenderer renderer, int shadowElevation, Canvas canvas);

        public final void render(ShadowRenderer renderer, int shadowElevation, Canvas canvas) {
            // The identity matrix lets the op use its own coordinates unless it captured another
            // transform, as snapshot's op does.
            draw(identityMatrix, renderer, shadowElevation, canvas);
        }
    }
}

/*
 * Plays a logo splash animation as a Drawable on a white background, centred in whatever canvas it
 * is drawn into. startAnimation posts one callback per frame, each run call advances elapsedFrames
 * and invalidates, and draw picks a phase by comparing elapsedFrames with boundaries set at fixed
 * fractions of frameCount. In order, the icon is revealed through a shrinking mask while a ring
 * sweeps in, two dots swing into place, the dots hold still, the dots slide down and fade, and
 * then the icon zooms out while the ring fades; a whole-canvas fade-out runs on top from
 * fadeOutStart. The offscreen mask and ring bitmaps are cleared and redrawn every frame, while the
 * paints keep any alpha set in one frame for the frames that follow.
 */
package com.belbemex.patientportal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.BitmapLoader;

/**
 * Square artwork is width by width pixels; height is used only to centre the drawing and as the
 * off-screen target of the sliding dots.
 */
class AnimatedLogoDrawable extends Drawable implements Runnable {

    private final int width;
    private final int height;
    private final long frameCount;
    private final long frameRate;
    private final Bitmap iconBitmap;
    private final RectF bounds;
    private final Canvas maskCanvas;
    private final Bitmap maskBitmap;
    private final Paint logoPaint;
    private final Paint fadePaint;
    private final Bitmap ringBitmap;
    private final Canvas ringCanvas;
    private final Paint ringStrokePaint;
    private final Paint secondaryDotPaint;
    private final Paint pulseDotPaint;
    private final Paint clearPaint;
    /**
     * Phase boundaries in frames; for example 3000 ms at 30 fps gives frameCount 90 and boundaries
     * 30, 36, 54, 57 (9.5/15 of 90 is 57) and a fade start of 60.
     */
    private final long phaseOneEnd;
    private final long phaseTwoEnd;
    private final long phaseThreeEnd;
    private final long phaseFourEnd;
    private final long fadeOutStart;
    private final Bitmap baseBitmap;
    /**
     * Counts run callbacks and is never reset, so a second startAnimation continues counting from
     * where the first ended.
     */
    private long elapsedFrames = 0;

    public AnimatedLogoDrawable(Context context, int requestedWidth, int requestedHeight, long milliseconds, long frameRate) {
        int maxSize = requestedWidth;
        this.width = maxSize;
        this.height = requestedHeight;
        // Integer arithmetic truncates, so 1000 ms at 24 fps gives 24 frames and 1010 ms at 24 fps
        // also gives 24.
        this.frameCount = milliseconds * frameRate / 1000L;
        this.frameRate = frameRate;
        this.bounds = new RectF(0, 0, maxSize, maxSize);

        phaseOneEnd = Math.round(frameCount * 5f / 15f);
        phaseTwoEnd = Math.round(frameCount * 6f / 15f);
        phaseThreeEnd = Math.round(frameCount * 9f / 15f);
        phaseFourEnd = Math.round(frameCount * 9.5f / 15f);
        fadeOutStart = Math.round(frameCount * 10f / 15f);

        maskBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        ringBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        ringCanvas = new Canvas(ringBitmap);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Integer division, so a width of 500 gives a 20 px stroke and 40 gives 1.
        ringStrokePaint.setStrokeWidth(maxSize * 4 / 100);
        ringStrokePaint.setColor(Color.parseColor("#FF8B3770"));
        ringStrokePaint.setStyle(Paint.Style.STROKE);

        secondaryDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryDotPaint.setColor(Color.parseColor("#FF8B3770"));

        pulseDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pulseDotPaint.setColor(Color.parseColor("#FFB8BC00"));

        baseBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        Canvas baseCanvas = new Canvas(baseBitmap);
        Bitmap yIcon = BitmapLoader.decodeResource(context, R.drawable.v_my_care_centric_y, maxSize, maxSize);
        baseCanvas.drawBitmap(yIcon, null, bounds, null);
        // DST_OUT erases the base artwork from 64% of the width down to requestedHeight, leaving
        // only its upper part to be stacked over the ring.
        baseCanvas.drawRect(0, maxSize * 64 / 100, maxSize, requestedHeight, clearPaint);

        // Decoded at four times the drawing size and scaled down into bounds or up into the zoom
        // rectangle when drawn.
        iconBitmap = BitmapLoader.decodeResource(context, R.drawable.v_my_care_centric_m, maxSize * 4, maxSize * 4);
    }

    /**
     * DST_OUT with a white colour of alpha frame*255/max removes that share of opacity from
     * everything drawn so far in the clip; for example frame 15 of 30 gives alpha 127 (about half
     * gone), and frame equal to max clears it fully.
     */
    private void fadeOut(Canvas c, long frame, long max) {
        c.drawColor(Color.argb((int) ((frame * 255L) / max), 255, 255, 255), PorterDuff.Mode.DST_OUT);
    }

    /**
     * Swings the dot around the artwork centre from p0 to p1 by blending their angles with tr
     * falling from 1 to 0, while its radius grows from 0.03 to 0.13 of the width. The orbit radius
     * is p0's distance, about 0.349w, and p1 sits about 0.343w away, so at the end the dot lands
     * at about (0.551w, 0.845w), close to where drawStaticPulseDot draws it.
     */
    private void drawPulseDot(Canvas canvas, long frame, long maxFrames) {
        float tr = ((float) maxFrames - (float) frame) * 1f / (float) maxFrames;
        float tl = 1 - tr;
        float p0x = width * 0.82f, p0y = width * 0.36f;

        float p1x = width * 0.55f, p1y = width * 0.84f;

        float cx = width * 0.5f, cy = width * 0.5f;
        double theta0 = 0, theta1 = 0;

        // The vertical case is handled separately because atan of dy/dx needs dx non-zero; atan
        // keeps both angles between -pi/2 and pi/2, which fits here since both points lie right of
        // the centre.
        if (p0x == cx) {
            theta0 = p0y > cy ? Math.PI / 2 : -Math.PI / 2;
        } else {
            theta0 = Math.atan((p0y - cy) / (p0x - cx));
        }

        if (p1x == cx) {
            theta1 = p1y > cy ? Math.PI / 2 : -Math.PI / 2;
        } else {
            theta1 = Math.atan((p1y - cy) / (p1x - cx));
        }

        double theta = tr * theta0 + tl * theta1;

        double r = Math.sqrt((p0y - cy) * (p0y - cy) + (p0x - cx) * (p0x - cx));

        float y = (float) (r * Math.sin(theta) + cy);
        float x = (float) (r * Math.cos(theta) + cx);

        canvas.drawCircle(x, y, width * 0.03f * tr + width * 0.13f * tl, pulseDotPaint);
    }

    /**
     * Moves the dot from 0.84 of the width at t = 1 toward 2.5 times the height at t = 0, with
     * alpha 255*t*t; t = 0.5 gives alpha 63.
     */
    private void drawFadingPulseDot(Canvas canvas, long frame, long maxFrames) {
        float t = ((float) maxFrames - (float) frame) * 1f / (float) maxFrames;

        float startY = height * 2.5f;
        float endY = width * 0.84f;

        float y = t * endY + startY * (1 - t);

        // This alpha stays on the shared paint, so any later draw with pulseDotPaint uses it too.
        pulseDotPaint.setAlpha((int) (255 * t * t));
        canvas.drawCircle(width * 0.55f, y, width * 0.13f, pulseDotPaint);
    }

    private void drawStaticPulseDot(Canvas canvas) {
        canvas.drawCircle(width * 0.55f, width * 0.84f, width * 0.13f, pulseDotPaint);
    }


    /**
     * Builds the frame in maskBitmap: the icon is drawn in, then parts of it are erased with
     * DST_OUT. The range is split into five equal segments, and in each one drawInterpolatedRect
     * shrinks one erased rectangle while a fixed rectangle keeps the parts not yet revealed
     * erased. With maxFrames 30, each segment is 6 frames, and frame 9 lands in the second segment
     * at 3/6, so that rectangle's left edge sits halfway from 0.28w to 0.43w.
     */
    private void drawMaskProgress(Canvas canvas, long frame, long maxFrames) {
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(iconBitmap, null, bounds, logoPaint);

        float segmentFrames = maxFrames / 5f;
        float t0 = 0;

        // Only this test is strict, so a frame exactly on a segment boundary starts the next
        // segment at progress 0.
        if (frame < segmentFrames) {
            drawInterpolatedRect(maskCanvas,
                    width * 0.21f, width * 0.38f, width * 0.28f, width * 0.64f,
                    width * 0.21f, width * 0.64f, width * 0.28f, width * 0.64f,
                    frame - t0,
                    segmentFrames - t0,
                    clearPaint);
            maskCanvas.drawRect(width * 0.28f, width * 0.38f, width * 0.64f, width * 0.64f, clearPaint);
        } else if (frame <= 2 * segmentFrames) {
            t0 = segmentFrames;
            drawInterpolatedRect(maskCanvas,
                    width * 0.28f, width * 0.38f, width * 0.64f, width * 0.64f,
                    width * 0.43f, width * 0.38f, width * 0.64f, width * 0.64f,
                    frame - t0,
                    segmentFrames,
                    clearPaint);
            maskCanvas.drawRect(width * 0.38f, width * 0.45f, width * 0.64f, width * 0.64f, clearPaint);
        } else if (frame <= 3 * segmentFrames) {
            t0 = 2 * segmentFrames;
            drawInterpolatedRect(maskCanvas,
                    width * 0.39f, width * 0.45f, width * 0.45f, width * 0.64f,
                    width * 0.39f, width * 0.64f, width * 0.45f, width * 0.64f,
                    frame - t0,
                    segmentFrames,
                    clearPaint);
            maskCanvas.drawRect(width * 0.43f, width * 0.38f, width * 0.64f, width * 0.64f, clearPaint);
        } else if (frame <= 4 * segmentFrames) {
            t0 = 3 * segmentFrames;
            drawInterpolatedRect(maskCanvas,
                    width * 0.43f, width * 0.38f, width * 0.64f, width * 0.64f,
                    width * 0.6f, width * 0.38f, width * 0.64f, width * 0.64f,
                    frame - t0,
                    segmentFrames,
                    clearPaint);
            maskCanvas.drawRect(width * 0.54f, width * 0.45f, width * 0.64f, width * 0.64f, clearPaint);
        } else {
            t0 = 4 * segmentFrames;
            // By the last frame the rectangle's top reaches its bottom at 0.64w, so it has zero
            // height and the icon shows whole.
            drawInterpolatedRect(maskCanvas,
                    width * 0.55f, width * 0.45f, width * 0.64f, width * 0.64f,
                    width * 0.55f, width * 0.64f, width * 0.64f, width * 0.64f,
                    frame - t0,
                    segmentFrames,
                    clearPaint);
        }
        canvas.drawBitmap(maskBitmap, 0, 0, logoPaint);
    }

    /**
     * With t0 rising from 0 to 1, the destination grows linearly from bounds to a rectangle 26
     * widths on each side, spanning -10.4w to 15.6w across and -12w to 14w down, while alpha falls
     * as 255*t1*t1.
     */
    private void drawIconZoom(Canvas canvas, long frame, long maxFrames) {
        float t1 = ((float) maxFrames - (float) frame) * 1f / (float) maxFrames;
        float t0 = 1 - t1;

        logoPaint.setAlpha((int) (255 * t1 * t1));
        RectF zoomBounds = new RectF();
        zoomBounds.left = (width * -10.4f * t0);
        zoomBounds.top = (width * -12 * t0);
        zoomBounds.right = width * t1 + (width * 15.6f * t0);
        zoomBounds.bottom = (width * t1) + (width * 14 * t0);
        canvas.drawBitmap(iconBitmap, null, zoomBounds, logoPaint);
    }

    private void drawIcon(Canvas canvas) {
        canvas.drawBitmap(iconBitmap, null, bounds, logoPaint);
    }

    /**
     * Linear blend of two rectangles: a frame of 0 gives the first rectangle, a frame equal to
     * maxFrames gives the second, and a frame halfway gives the midpoint of each edge.
     */
    private void drawInterpolatedRect(Canvas canvas,
                                      float left0, float top0, float right0, float bottom0,
                                      float left1, float top1, float right1, float bottom1,
                                      float frame, float maxFrames, Paint paint) {

        float t0 = 1f * frame / maxFrames;
        float t1 = (maxFrames - frame) * 1f / maxFrames;

        float left = left0 * t1 + left1 * t0;
        float right = right0 * t1 + right1 * t0;
        float top = top0 * t1 + top1 * t0;
        float bottom = bottom0 * t1 + bottom1 * t0;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private void drawSecondaryPulseDot(Canvas canvas, long frame, long maxFrames) {
        // The square root eases the motion: tl = 1 - sqrt(1 - f) rises slowly at first and quickly
        // at the end, reaching only 0.5 at three quarters of the range.
        float tr = (float) Math.pow(((float) maxFrames - (float) frame) * 1f / (float) maxFrames, 0.5);
        float tl = 1 - tr;

        float[] p0 = new float[]{width * 0.63f, width * 0.62f};
        float[] p1 = new float[]{width * 0.62f, width * 0.84f};

        float[] c = new float[]{width * 0.62f, width * 0.73f};
        double theta0 = 0, theta1 = 0;

        // p1 has the same x as the centre, so this branch gives theta1 = pi/2. The radius is p0's
        // distance, about 0.11w, so the dot ends at (0.62w, 0.84w), where
        // drawStaticSecondaryPulseDot draws it.
        if (p0[0] == c[0]) {
            theta0 = p0[1] > c[1] ? Math.PI / 2 : -Math.PI / 2;
        } else {
            theta0 = Math.atan((p0[1] - c[1]) / (p0[0] - c[0]));
        }

        if (p1[0] == c[0]) {
            theta1 = p1[1] > c[1] ? Math.PI / 2 : -Math.PI / 2;
        } else {
            theta1 = Math.atan((p1[1] - c[1]) / (p1[0] - c[0]));
        }

        double theta = tr * theta0 + tl * theta1;

        double r = Math.sqrt((p0[1] - c[1]) * (p0[1] - c[1]) + (p0[0] - c[0]) * (p0[0] - c[0]));

        float y = (float) (r * Math.sin(theta) + c[1]);
        float x = (float) (r * Math.cos(theta) + c[0]);
        canvas.drawCircle(x, y, width * 0.03f * tr + width * 0.1f * tl, secondaryDotPaint);
    }

    /**
     * Same slide and fade as drawFadingPulseDot, but it starts from twice the height and uses the
     * secondary paint and a radius of 0.1 of the width.
     */
    private void drawFadingSecondaryPulseDot(Canvas canvas, long frame, long maxFrames) {
        float t = ((float) maxFrames - (float) frame) * 1f / (float) maxFrames;

        int startY = height * 2;
        float endY = width * 0.84f;

        float y = t * endY + startY * (1 - t);

        secondaryDotPaint.setAlpha((int) (255 * t * t));
        canvas.drawCircle(width * 0.62f, y, width * 0.1f, secondaryDotPaint);
    }

    private void drawStaticSecondaryPulseDot(Canvas canvas) {
        canvas.drawCircle(width * 0.62f, width * 0.84f, width * 0.1f, secondaryDotPaint);
    }

    /**
     * Draws the full stroked circle, then erases a pie wedge from 360(1 - t) degrees sweeping
     * 360t, so what stays visible runs from 0 up to 360(1 - t). At frame 0, t = 1 and the whole
     * ring is erased; at three quarters of the range, t = 0.5 and half the ring shows; at
     * maxFrames nothing is erased.
     */
    private void drawRingProgress(Canvas canvas, long frame, long maxFrames) {
        float t = (float) Math.pow((1 * (float) (maxFrames - frame)) / (float) maxFrames, 0.5);
        ringCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        ringCanvas.drawCircle(width * 0.5f, width * 0.5f, width * 0.35f, ringStrokePaint);
        ringCanvas.drawArc(bounds, 360f * (1 - t), 360 * t, true, clearPaint);
        // A fixed band on the right half is always erased, leaving a gap in the ring.
        ringCanvas.drawRect(width / 2, width * 0.34f, width, width * 0.41f, clearPaint);

        ringCanvas.drawBitmap(baseBitmap, 0, 0, null);

        // Integer quarter of the range, so with fewer than four frames this step never runs.
        long t0 = maxFrames / 4;
        if (frame < t0) {
            ringCanvas.drawBitmap(baseBitmap, 0, 0, null);
            // Erases everything below a line that moves from 0.38w down to the bottom edge over
            // the first quarter, uncovering the lower part of the ring and the base artwork.
            drawInterpolatedRect(ringCanvas,
                    0, width * 0.38f, width, width,
                    0, width, width, width, frame, t0, clearPaint);
        }

        // fadePaint carries whatever alpha drawFinalFade last set.
        canvas.drawBitmap(ringBitmap, 0, 0, fadePaint);
    }

    private void drawFinalFade(Canvas canvas, long frame, long maxFrames) {
        // The tenth power makes the ring vanish early: after 10% of the range alpha is about 88,
        // and by halfway it is 0.
        float t = (float) Math.pow(((float) maxFrames - (float) frame) * 1f / (float) maxFrames, 10);
        fadePaint.setAlpha((int) (255 * t));
        drawCompleteRing(canvas);
    }

    private void drawCompleteRing(Canvas canvas) {
        // Passing equal frame and maxFrames gives t = 0, so no wedge is erased, and 100 is past
        // the first-quarter cut-off of 25, so the lower erase is skipped.
        drawRingProgress(canvas, 100, 100);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        try {
            canvas.drawColor(Color.WHITE);
            // Integer division centres the width by height box; on a 1080x1920 canvas with a
            // 500x600 drawing the origin moves to (290, 660).
            canvas.translate((canvas.getWidth() - width) / 2, (canvas.getHeight() - height) / 2);

            if (elapsedFrames <= phaseOneEnd) {
                drawMaskProgress(canvas, elapsedFrames, phaseOneEnd);
                drawRingProgress(canvas, elapsedFrames, phaseOneEnd);
            } else if (elapsedFrames <= phaseTwoEnd) {
                drawIcon(canvas);
                drawCompleteRing(canvas);
                drawPulseDot(canvas, elapsedFrames - phaseOneEnd, phaseTwoEnd - phaseOneEnd);
                drawSecondaryPulseDot(canvas, elapsedFrames - phaseOneEnd, phaseTwoEnd - phaseOneEnd);
            } else if (elapsedFrames <= phaseThreeEnd) {
                drawIcon(canvas);
                drawCompleteRing(canvas);
                drawStaticPulseDot(canvas);
                drawStaticSecondaryPulseDot(canvas);
            } else if (elapsedFrames <= phaseFourEnd) {
                drawIcon(canvas);
                drawCompleteRing(canvas);
                // Phase four and phase five both measure the dots from phaseThreeEnd to
                // frameCount, so the slide and fade carry on without a jump across the boundary.
                drawFadingPulseDot(canvas, elapsedFrames - phaseThreeEnd, frameCount - phaseThreeEnd);
                drawFadingSecondaryPulseDot(canvas, elapsedFrames - phaseThreeEnd, frameCount - phaseThreeEnd);
            } else {
                drawIconZoom(canvas, elapsedFrames - phaseFourEnd, frameCount - phaseFourEnd);
                drawFinalFade(canvas, elapsedFrames - phaseFourEnd, frameCount - phaseFourEnd);
                drawFadingPulseDot(canvas, elapsedFrames - phaseThreeEnd, frameCount - phaseThreeEnd);
                drawFadingSecondaryPulseDot(canvas, elapsedFrames - phaseThreeEnd, frameCount - phaseThreeEnd);
            }

            if (elapsedFrames > fadeOutStart) {
                fadeOut(canvas, elapsedFrames - fadeOutStart, frameCount - fadeOutStart);
            }
        } catch (Throwable e) {
            LogUtil.logException(this, e);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because the fades and DST_OUT erasing leave pixels with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Required override, not used
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Required override, not used
    }

    /**
     * Frame i is posted i*1000/frameRate ms after the current uptime, so at 30 fps frame 3 runs
     * 100 ms later. scheduleSelf goes through the Drawable's callback, so the drawable must
     * already have one (for example by being set on a View), or nothing is posted.
     */
    public void startAnimation() {
        for (int i = 0; i < frameCount; i++) {
            scheduleSelf(this, (long) (SystemClock.uptimeMillis() + i * 1000 / (double) frameRate));
        }
    }

    @Override
    public void run() {
        elapsedFrames++;
        invalidateSelf();
    }
}

/*
 * Scores candidate camera preview sizes for a surface, favouring sizes close in scale and aspect
 * ratio. The chosen preview is placed at the origin without scaling.
 */
package unnamed;

import com.journeyapps.barcodescanner.camera.PreviewScalingStrategy;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public class InsideFitStrategy extends PreviewScalingStrategy {

    private static float invertIfBelowOne(float d) {
        if (d < 1) {
            return 1f / d;
        }
        return d;
    }

    @Override
    protected float getScore(Size surface, Size preview) {
        if (surface.width <= 0 || surface.height <= 0) {
            return 0f;
        }

        // Each ratio is folded to at least 1, so scaleRatio is at most 1 and the cubed aspect
        // penalty divides it. A 1000x500 surface with a 500x250 preview scores 0.25; an exact
        // match scores 1.
        float widthRatio = invertIfBelowOne(surface.width * 1f / preview.width);
        float heightRatio = invertIfBelowOne(surface.height * 1f / preview.height);

        float scaleRatio = 1f / widthRatio / heightRatio;

        float viewRatio = surface.width * 1f / surface.height;
        float previewRatio = preview.width * 1f / preview.height;
        float aspectDiff = invertIfBelowOne(viewRatio / previewRatio);

        return scaleRatio * (1f / aspectDiff / aspectDiff / aspectDiff);
    }

    @Override
    public Rect scalePreview(Size surface,
            Size preview) {
        return new Rect(0, 0, preview.width, preview.height);
    }

}

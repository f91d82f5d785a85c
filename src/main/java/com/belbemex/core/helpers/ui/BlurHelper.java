/*
 * Blurs a bitmap with RenderScript's intrinsic blur after scaling it to 40 percent, so the result
 * is smaller than the input: 1000 by 500 becomes 400 by 200. blurView first renders a view into an
 * ARGB_8888 bitmap and then blurs that.
 */
package com.belbemex.core.helpers.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurHelper {

    public static Bitmap blur(Context context, Bitmap original) {
        float ratio = 0.4f; //resize for downscaling = we blur "more" with less pixels
        Bitmap smaller = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * ratio),
                Math.round(original.getHeight() * ratio), false);
        Bitmap result = Bitmap.createBitmap(smaller);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, smaller);
        Allocation tmpOut = Allocation.createFromBitmap(rs, result);
        // The radius applies to the downscaled pixels, so it blurs more of the original image. All
        // RenderScript objects are destroyed once the result has been copied out.
        theIntrinsic.setRadius(7.5f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(result);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return result;
    }
    public static Bitmap blurView(View view){
        return blur(view.getContext(), captureView(view));
    }
    private static Bitmap captureView(View view) {
        // The view must already have a non-zero width and height, because it is drawn into a
        // bitmap of exactly that size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;
    }
}

/*
 * Decodes bitmaps from streams, files, byte arrays and resources, optionally downsampling toward a
 * requested size to save memory. Each source is wrapped in a BitmapDecoder callback and handed to
 * decodeSampled. With no size requested, decodeSampled decodes once at full size; otherwise it
 * makes a bounds-only pass, derives inSampleSize from the reported dimensions and decodes again.
 * Stream decoders rewind before that second pass. Resources that are not bitmap drawables are
 * instead drawn onto a new ARGB_8888 canvas, on Lollipop and later only.
 */
package com.belbemex.core.helpers.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;

import androidx.core.content.ContextCompat;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.belbemex.core.helpers.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Tools related to loading images of different origins and scaling them down during loading
 * to save memory.
 */

public class BitmapLoader {

    /**
     * Performs one decode with the given options. decodeSampled passes true for the flag only on
     * the full decode that follows a bounds pass.
     */
    public interface BitmapDecoder {
        Bitmap decode(BitmapFactory.Options options, boolean asMutable) throws CryptoInitializationException, IOException;
    }

    private static int calculateInSampleSize(
            BitmapFactory.Options options,
            int reqWidth,
            int reqHeight) {

        // Raw height and width of image
        final double height = options.outHeight;
        final double width = options.outWidth;

        int heightFactor = 1;
        // Each axis factor is the rounded ratio of actual to requested size, computed only when
        // the request is positive and smaller than the image. The larger factor wins so that both
        // axes fit. Example: outHeight 1500 and outWidth 900 with a 400 by 400 request give
        // round(3.75)=4 and round(2.25)=2, so inSampleSize is 4. A request of 0 on one axis leaves
        // that factor at 1.
        if (reqHeight > 0 && height > reqHeight) {
            heightFactor = (int) Math.round(height / reqHeight);
        }
        int widthFactor = 1;
        if (reqWidth > 0 && width > reqWidth) {
            widthFactor = (int) Math.round(width / reqWidth);
        }

        int inSampleSize = Math.max(heightFactor, widthFactor);

        LogUtil.debug(ImageLoader.class, String.format(Locale.UK, "calculateInSampleSize: out=(%d,%d),req=(%d,%d) -> inSampleSize=%d",
                options.outHeight, options.outWidth,
                reqHeight, reqWidth,
                inSampleSize));

        return inSampleSize;
    }

    public static Bitmap decodeSampled(int reqWidth, int reqHeight, BitmapDecoder decoder) {
        try {
            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With no positive requested size the image is decoded once at full resolution, and
            // the flag stays false, so stream decoders do not rewind.
            if (reqWidth <= 0 && reqHeight <= 0) {
                //just draw normally, no scaling
                return decoder.decode(options, false);
            }

            //decode only bounds
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight; its return
            // value is ignored.
            decoder.decode(options, false);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            //second pass; stream-based decoders rewind before decoding again
            return decoder.decode(options, true);
        }catch(Throwable e){//could be out of memory or something worse.
            LogUtil.logException(BitmapLoader.class, e);
            return null;
        }

    }

    public static Bitmap decodeStream(final InputStream inputStream, int reqWidth, int reqHeight, final boolean useBase64Stream) {
        return decodeSampled(reqWidth, reqHeight, new BitmapDecoder() {
            @Override
            public Bitmap decode(BitmapFactory.Options options, boolean asMutable) throws IOException {
                if(asMutable){//2nd and other reads need rewind of the stream
                    // File streams are repositioned through their channel; every other stream
                    // relies on reset and must support it. A ByteArrayInputStream, as used by
                    // decodeByteArray, resets to its start when no mark was set.
                    if(inputStream instanceof FileInputStream){
                        //rewind the file channel instead of relying on mark/reset
                        ((FileInputStream) inputStream).getChannel().position(0);
                    }else {
                        inputStream.reset();
                    }
                }
                // A fresh Base64 wrapper is built on each decode, so the second pass reads from
                // the rewound underlying stream.
                return BitmapFactory.decodeStream( useBase64Stream ?  new Base64InputStream(inputStream, Base64.DEFAULT): inputStream , null, options);
            }
        });
    }

    public static Bitmap decodeFile(final String path, int reqWidth, int reqHeight){
        return decodeSampled(reqWidth, reqHeight, new BitmapDecoder() {
            @Override
            public Bitmap decode(BitmapFactory.Options options, boolean asMutable) {
                // The path is reopened on every call, so no rewind is needed and the flag is
                // ignored.
                return BitmapFactory.decodeFile(path, options);
            }
        });
    }

    public static Bitmap decodeByteArray(final byte[] data, int reqWidth, int reqHeight) {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        return BitmapLoader.decodeStream(inputStream, reqWidth, reqHeight, false);
    }

    public static Bitmap getBitmapFromDrawableRes(Context context, int resId){
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A BitmapDrawable hands back its own bitmap; other drawables are rendered at their
        // intrinsic size.
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return drawToBitmap(drawable);
        }else{
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap drawToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeResource(final Context context, final int resId, int width, int height){
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Bitmap drawables are decoded with downsampling, so the result may not match width and
        // height exactly; other drawables are drawn at exactly width by height.
        if(drawable instanceof BitmapDrawable){
            return decodeSampled(width, height, new BitmapDecoder() {
                @Override
                public Bitmap decode(BitmapFactory.Options options, boolean asMutable) {
                    return BitmapFactory.decodeResource(context.getResources(), resId, options);
                }
            });
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return drawToBitmapSized(drawable, width, height);
        }else{
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap drawToBitmapSized(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0,0,width,height);
        drawable.draw(canvas);
        return bitmap;
    }
}

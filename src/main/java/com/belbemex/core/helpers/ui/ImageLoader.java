package com.belbemex.core.helpers.ui;

import android.graphics.Bitmap;
import android.util.Base64;

import com.belbemex.core.helpers.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* Load bitmaps from cache synchronously with optional resizing
* */
public class ImageLoader {
    /** Load image without resizing */
    public static Bitmap load(String key){
        return loadScaled(key, 0, 0);
    }

    /** Load image with dynamic downscaling */
    public static Bitmap loadScaled(String key, int reqWidth, int reqHeight) {
        // When both sizes are 0 no downscaling is requested, which is what load() always passes;
        // this only logs and the decode still goes ahead.
        if (reqWidth == 0 && reqHeight == 0) {
            LogUtil.debug(ImageLoader.class, "Warning: requesting raw image");
        }
        if (key != null) {
            try {
                // The memory cache is checked first, and a hit always holds Base64 data, even when
                // the key itself is a file path.
                String encodedData = ImageCache.getFromMemoryCache(key);
                if (encodedData != null)
                    return decodeBase64(encodedData, reqWidth, reqHeight);
                // key can be path or base64 data
                return (ImageCache.isFileKey(key)) ?
                    decodeSource(key, reqWidth, reqHeight):
                    decodeBase64(key, reqWidth, reqHeight);
            } catch (IOException e) {
                // A failed read is logged and ends in null, so callers get the same null for a
                // null key and for an I/O error.
                LogUtil.logException(ImageLoader.class, e);
            }
        }
        return null;
    }

    public static Bitmap decodeBytes(byte[] data, int reqWidth, int reqHeight) {
        return BitmapLoader.decodeByteArray(data, reqWidth, reqHeight);
    }

    /** Decode bitmap from the stored file the key refers to */
    private static Bitmap decodeSource(String key, int reqWidth, int reqHeight) throws IOException {
        InputStream is = ImageCache.openFileDbImage(key);
        return BitmapLoader.decodeStream(is, reqWidth, reqHeight, true);
    }

    /** Decode bitmap from Base64 encoded data */
    private static Bitmap decodeBase64(String encodedData, int reqWidth, int reqHeight) {
        // Malformed Base64 throws IllegalArgumentException, which the IOException catch in
        // loadScaled does not handle, so it reaches the caller.
        byte[] data = Base64.decode(encodedData.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return BitmapLoader.decodeStream(bais, reqWidth, reqHeight, false);
    }

}

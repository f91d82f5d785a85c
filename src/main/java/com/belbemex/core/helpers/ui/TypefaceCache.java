/*
 * Maps font indices 0 to 19 to font files under fonts/ in the app assets. Each loaded Typeface is
 * kept in a static SparseArray, so getTypeface reads a given file once per process. Indices 0 to 9
 * and 10 to 19 are two families listed in the same order: thin, light, regular, medium and bold,
 * then the italic form of each. Any other index throws IllegalArgumentException.
 */
package com.belbemex.core.helpers.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCache {
    /**
     * Shared by all callers for the life of the process with no eviction; the capacity 5 is only
     * an initial size and the array grows as needed.
     */
    private static final SparseArray<Typeface> cache = new SparseArray<>(5);

    /**
     * The context is used only to reach the app's assets.
     */
    private static Typeface createTypeface(Context context, int typeface) {
        Typeface tf;
        switch (typeface) {
            //Roboto font
            case 0:
                // Indices 0 to 4 are upright weights from thin to bold. Indices 5 to 9 repeat
                // those weights in italic, with 7 as the italic of regular.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                break;
            case 1:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case 2:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;
            case 3:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                break;
            case 4:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                break;
            case 5:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
                break;
            case 6:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
                break;
            case 7:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
                break;
            case 8:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                break;
            case 9:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                break;
            //Roboto mono
            case 10:
                // The second family uses the same order offset by 10, so 12 is regular and 17 is
                // italic.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Thin.ttf");
                break;
            case 11:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Light.ttf");
                break;
            case 12:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Regular.ttf");
                break;
            case 13:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Medium.ttf");
                break;
            case 14:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Bold.ttf");
                break;
            case 15:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-ThinItalic.ttf");
                break;
            case 16:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-LightItalic.ttf");
                break;
            case 17:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Italic.ttf");
                break;
            case 18:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-MediumItalic.ttf");
                break;
            case 19:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-BoldItalic.ttf");
                break;
            default:
                // Out-of-range indices fail here, before anything is put into the cache.
                throw new IllegalArgumentException("Unknown 'typeface' attribute value " + typeface);
        }
        return tf;
    }

    public static Typeface getTypeface(Context context, int typeface_index) {
        // A local alias for the static cache.
        SparseArray<Typeface> cache = TypefaceCache.cache;

        // A missing entry reads as null and triggers a load. A load that throws stores nothing, so
        // the next call for that index tries again.
        Typeface tf = cache.get(typeface_index);
        if (tf != null) return tf;

        tf = createTypeface(context, typeface_index);
        cache.put(typeface_index, tf);

        return tf;
    }
}

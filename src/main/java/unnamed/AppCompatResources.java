/*
 * Resolves colour state lists and drawables for a Context. From API 23 colour state lists come
 * straight from the framework. Below that, getColorStateList checks a per-Context cache, then
 * inflates the XML with the context's theme and caches the result, falling back to ContextCompat
 * when inflation gives nothing. Each cache entry records the Configuration it was inflated under
 * and is dropped once that no longer matches. Drawables are always handed to
 * ResourceManagerInternal.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

    private static final String LOG_TAG = "AppCompatResources";

    /**
     * One scratch TypedValue per thread, which isColorResource reuses without sharing it across
     * threads.
     */
    private static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal<>();

    /**
     * Keys are weak, so a Context's entries can be collected once nothing else references that
     * Context.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>>
            colorStateListCache = new WeakHashMap<>(0);
    /**
     * Guards the outer map and every inner SparseArray.
     */
    private static final Object CACHE_LOCK = new Object();

    private static void addColorStateListToCache(Context context, int resId, ColorStateList csl) {
        synchronized (CACHE_LOCK) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            entries.append(resId, new ColorStateListCacheEntry(csl,
                    context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (CACHE_LOCK) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                ColorStateListCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // Only valid while the configuration it was inflated with is unchanged
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    // A stale entry is evicted and null is returned, so the caller inflates afresh
                    // for the new configuration.
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 Context.getColorStateList resolves theme attributes itself, so this path
        // keeps no cache.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        // Below API 23 the ColorStateList is inflated manually and cached

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        // Null here means a plain colour value or failed inflation, and both reach the
        // ContextCompat fallback without being cached.
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            // If we reached here then we did not have a valid cached entry.
            // We inflated successfully so lets cache it.
            addColorStateListToCache(context, resId, csl);
            return csl;
        }

        // If we reach here then we didn't have a cached entry,
        // and we weren't able to inflate it

        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.widget.ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = TYPED_VALUE.get();
        if (tv == null) {
            tv = new TypedValue();
            TYPED_VALUE.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A value that resolves to a colour integer is not XML, so getXml is never tried on it.
        if (isColorResource(context, resId)) {
            // Plain color values are left to the framework
            return null;
        }
        final Resources r = context.getResources();
        final XmlResourceParser xml = r.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(r, xml, context.getTheme());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            // Closes the parser on success and on failure alike.
            xml.close();
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        final Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // resolveRefs is true, so a colour that refers to another resource is followed to its
        // final value before the type test.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class ColorStateListCacheEntry {

        ColorStateListCacheEntry(ColorStateList csl, Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }

        final ColorStateList colorStateList;
        final Configuration configuration;

    }


}

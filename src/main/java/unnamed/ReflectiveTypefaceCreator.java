/*
 * Extends the API 26 typeface helper to call Typeface's hidden createFromFamiliesWithDefault
 * method by reflection. The lookup needs a signature of a font-family array, a fallback name and
 * two ints, and the call uses the inherited mFontFamily class and the method found here.
 */
package unnamed;

import android.graphics.Typeface;
import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTypefaceCreator extends TypefaceCompatApi26Impl {
    @Override
    protected Typeface createFromFamiliesWithDefault(final Object obj) {
        try {
            // Wraps obj in a one-element mFontFamily array. It passes "sans-serif" as the fallback
            // name and -1 for both ints.
            final Object array = Array.newInstance(mFontFamily, 1);
            Array.set(array, 0, obj);
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(null, new Object[]{array, "sans-serif", -1, -1});
        }
        catch (IllegalAccessException e) {
            // Reflection failures are wrapped in unchecked exceptions, so callers don't have to
            // handle checked ones.
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    protected Method obtainCreateFromFamiliesWithDefaultMethod(final Class<?> clazz) throws NoSuchMethodException {
        // A one-element array is made only to get the array class for the parameter type.
        final Object array = Array.newInstance(clazz, 1);
        final Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", array.getClass(), String.class, Integer.TYPE, Integer.TYPE);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }
}

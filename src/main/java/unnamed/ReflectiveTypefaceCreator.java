package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTypefaceCreator extends TypefaceCreatorBase {
    @Override
    protected Typeface createTypeface(final Object obj) {
        try {
            // Wraps obj in a one-element familyClass array. It passes "sans-serif" as the fallback
            // name and -1 for both ints.
            final Object array = Array.newInstance(familyClass, 1);
            Array.set(array, 0, obj);
            return (Typeface) createMethod.invoke(null, new Object[]{array, "sans-serif", -1, -1});
        }
        catch (IllegalAccessException e) {
            // Reflection failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    protected Method findCreateMethod(final Class<?> clazz) throws NoSuchMethodException {
        // The array class is built from clazz, because getDeclaredMethod needs the exact parameter
        // type. setAccessible lets invoke work even when the method is not public.
        final Object array = Array.newInstance(clazz, 1);
        final Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", array.getClass(), String.class, Integer.TYPE, Integer.TYPE);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }
}

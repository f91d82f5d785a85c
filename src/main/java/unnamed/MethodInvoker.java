package unnamed;

import java.lang.reflect.InvocationTargetException;

/**
 * Reads one property of a target object, through its getter or its field.
 */
interface MethodInvoker {
    Object invoke(Object target) throws IllegalAccessException, InvocationTargetException;
}

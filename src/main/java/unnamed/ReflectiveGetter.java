/*
 * Adapts a reflected no-argument Method to MethodInvoker, making it accessible once at
 * construction and invoking it on each target passed in.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectiveGetter implements MethodInvoker {
    private Method method;

    ReflectiveGetter(Method method) {
        this.method = method;
        method.setAccessible(true);
    }

    @Override
    public Object invoke(Object target) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target);
    }
}

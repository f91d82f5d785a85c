package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adapts a reflected method that takes one String to PropertySetter.
 */
class ReflectiveSetter implements PropertySetter {
    private Method method;

    ReflectiveSetter(Method method) {
        this.method = method;
        // Made accessible once, so non-public methods can be invoked on each accept.
        method.setAccessible(true);
    }

    @Override
    public void accept(Object ownerObject, String arg) throws IllegalAccessException, InvocationTargetException {
        method.invoke(ownerObject, arg);
    }

}

/*
 * Holds a class name and a loader and, when run as a PrivilegedAction, returns
 * ClassLoaderUtils.loadClass for them.
 */
package unnamed;

import java.security.PrivilegedAction;

class ClassForNameAction implements PrivilegedAction {
    private final String className;
    private final ClassLoader classLoader;


    ClassForNameAction(String className, ClassLoader classLoader) {
        this.className = className;
        this.classLoader = classLoader;
    }


    @Override
    public Object run() {
        return ClassLoaderUtils.loadClass(className, classLoader);
    }
}

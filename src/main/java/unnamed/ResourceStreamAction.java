package unnamed;

import java.security.PrivilegedAction;

/**
 * Opens a resource stream from the given class loader, or from the system class loader
 * when no loader is given.
 */
class ResourceStreamAction implements PrivilegedAction {
    private final ClassLoader loader;
    private final String resourceName;

    ResourceStreamAction(ClassLoader l, String n) {
        loader = l;
        resourceName = n;
    }

    @Override
    public Object run() {
        // Returns an InputStream, or null when the resource is not found. Callers must cast the
        // raw result.
        return loader != null
                ? loader.getResourceAsStream(resourceName)
                : ClassLoader.getSystemResourceAsStream(resourceName);
    }
}

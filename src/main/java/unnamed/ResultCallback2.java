package unnamed;

/**
 * Receives a result with its component path and may throw.
 */
interface ResultCallback2 {
    void accept(Object object, String componentPath) throws Exception;
}

package unnamed;

/**
 * Reads a value from a target object, as a reflected getter or field does.
 */
interface MethodInvoker {
    Object invoke(Object target) throws Exception;
}

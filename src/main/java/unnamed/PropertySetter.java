package unnamed;

/**
 * Sets one property of a target object from a string value, and may throw.
 */
interface PropertySetter {
    void accept(Object object, String value) throws Exception;
}

package unnamed

/**
 * Container for testing and validating wrapped data
 */
public abstract class Validator<T> {

    /**
     * Indicates the desired verification mode for the container. When no mode is explicit the default
     * will be taken from [Platform]
     */
    public enum class VerificationMode {
        STRICT,
        LOG,
        QUIET
    }

    /**
     * validate works on any non-null receiver; omitted arguments take Platform.verificationMode
     * and DefaultLogger at each call.
     */
    public companion object {

        /**
         * Create a validator for the receiver.
         *
         * @param tag Tag identifying where the call is made from
         * @param verificationMode Sets the desired validation mode, if not set retrieves the default used in
         * the current platform. See [Validator.VerificationMode] for more details.
         * @param logger The logging target that will receive information about actions from this item.
         *
         * @return Container for the object that can invoke filters
         */
        public fun <T : Any> T.validate(
            tag: String,
            verificationMode: VerificationMode = Platform.verificationMode,
            logger: Logger = DefaultLogger
        ): Validator<T> = ta(this, tag, verificationMode, logger)
    }

    /**
     * For message "too short" and value "ab" this gives "too short value: ab".
     */
    protected fun formatMessage(value: Any, message: String): String = "$message value: $value"

    /**
     * Apply a filter predicate to the wrapped data, returning a validator for chaining.
     */
    public abstract fun filter(context: String, predicate: (T) -> Boolean): Validator<T>

    /**
     * Get wrapped object
     */
    public abstract fun getValue(): T
}

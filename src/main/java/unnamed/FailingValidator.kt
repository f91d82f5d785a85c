/*
 * A validator that has already failed: its error is built at construction, and reading the value
 * throws, logs or ignores that failure by verification mode, else yielding null.
 */
package unnamed

/**
 * A [Validator] that fails.
 */
private class FailingValidator<T : Any>(
    private val value: T,
    private val tag: String,
    private val message: String,
    private val logger: Logger,
    private val verificationMode: VerificationMode) : Validator<T>() {
    private val error = MessageException(formatMessage(value, message)).apply {
        // Drop the top frames so the trace starts at the caller
        stackTrace = stackTrace.drop(2).toTypedArray()
    }

    override fun getValue(): T? {
        when (verificationMode) {
            // STRICT rethrows the one prebuilt exception on every call.
            VerificationMode.STRICT -> throw error
            VerificationMode.LOG -> logger.log(tag, formatMessage(value, message))
            VerificationMode.QUIET -> {}
        }
        return null
    }

    /**
     * Further conditions are skipped, so the first failure is kept.
     */
    override fun filter(message: String, condition: (T) -> Boolean): Validator<T> {
        return this
    }
}

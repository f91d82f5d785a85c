package unnamed

/**
 * Holds the quiet verification mode.
 */
object QuietModeHolder {

    /** Quiet verification mode. */
    val level: Validator.VerificationMode = Validator.VerificationMode.QUIET
}

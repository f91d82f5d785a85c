package unnamed

/**
 * A ParamBinder with a timestamp and a count
 */
internal interface TimestampedCount : ParamBinder {
    /**
     * Units and epoch of the timestamp are left to implementations.
     */
    val timestamp: Long
    val count: Int
}

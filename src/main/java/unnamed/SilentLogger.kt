package unnamed

/**
 * Logger that discards every message.
 */
class SilentLogger : MessageLogger {
    /**
     * The body is empty, so every message is dropped and nothing is kept.
     */
    override fun log(msg: String) {}
}

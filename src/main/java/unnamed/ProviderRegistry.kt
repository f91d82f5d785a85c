/*
 * Hands out a shared Logger, which stays a SilentLogger because nothing here reassigns it.
 */
package unnamed

class ProviderRegistry {

    companion object {
        fun getImplementation() = provideImplementation()
        private var implementation: Logger = SilentLogger()
        private fun provideImplementation(): Logger {
            return implementation
        }
    }
}

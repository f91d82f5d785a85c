/*
 * Supplies an integer that may be absent, signalled by null.
 */
package unnamed

interface OptionalIntProvider {
    fun getOptionalInt(): Int?
}

/*
 * Contract pairing a String-keyed lookup that may return null with registration of a Preference.
 */
package unnamed

interface ObserverHolder {
    fun lookup(key: String): Long?

    fun register(preference: Preference)
}

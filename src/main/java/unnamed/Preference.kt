package unnamed

/**
 * A preference entry: a key with an optional long value.
 *
 * @property key the preference key
 * @property value the stored value, or null
 */
data class Preference(val key: String, val value : Long?) {

    /**
     * Stores a boolean as 1 (true) or 0 (false).
     **/
    constructor(key : String, value: Boolean) : this(key,if(value) 1L else 0L)

}

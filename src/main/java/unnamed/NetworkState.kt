/*
 * Holds four connectivity flags, with equality, hashing and text all defined over the four, so two
 * states are equal exactly when every flag matches.
 */
package unnamed

class NetworkState(
    val isConnected: Boolean,
    val isValidated: Boolean,
    val isMetered: Boolean,
    val isNotRoaming: Boolean
) {

    override fun hashCode(): Int {
        // Each flag folds in as 0 or 1 with multiplier 31. All true gives 1, 32, 993, then 30784,
        // and because each added value is below 31, distinct flag sets always get distinct hashes.
        var result = if (isConnected) 1 else 0
        result = result * 31 + (if (isValidated) 1 else 0)
        result = result * 31 + (if (isMetered) 1 else 0)
        result = result * 31 + (if (isNotRoaming) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkState) return false
        if (isConnected != other.isConnected) return false
        if (isValidated != other.isValidated) return false
        if (isMetered != other.isMetered) return false
        if (isNotRoaming != other.isNotRoaming) return false
        return true
    }

    override fun toString(): String {
        return "NetworkState(isConnected=$isConnected, isValidated=$isValidated, isMetered=$isMetered, isNotRoaming=$isNotRoaming)"
    }
}

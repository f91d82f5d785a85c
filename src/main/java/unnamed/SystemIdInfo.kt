/*
 * Immutable value pairing a work spec id and generation with an integer system id, compared and
 * hashed field by field.
 */
package unnamed

class SystemIdInfo(
    @JvmField val workSpecId: String,
    val generation: Int,
    @JvmField val systemId: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SystemIdInfo) return false

        if (workSpecId != other.workSpecId) return false
        if (generation != other.generation) return false
        if (systemId != other.systemId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = workSpecId.hashCode()
        result = 31 * result + generation.hashCode()
        result = 31 * result + systemId.hashCode()
        return result
    }

    override fun toString(): String {
        return "SystemIdInfo(workSpecId=$workSpecId, generation=$generation, systemId=$systemId)"
    }
}

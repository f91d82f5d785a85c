/*
 * Identifies one generation of a work spec. Equality and hash use both workSpecId and generation,
 * so the same id at different generations is treated as a different key.
 */
package unnamed

class WorkGenerationalId(
    val workSpecId: String,
    val generation: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkGenerationalId) return false
        if (workSpecId != other.workSpecId) return false
        if (generation != other.generation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = workSpecId.hashCode()
        result = 31 * result + generation.hashCode()
        return result
    }

    override fun toString(): String {
        return "WorkGenerationalId(workSpecId=$workSpecId, generation=$generation)"
    }
}

/*
 * Copies a WorkGenerationalId's workSpecId and generation, plus systemId, into a new SystemIdInfo.
 */
package unnamed

object GenerationalIdFactory {
    @JvmStatic
    fun create(generationalId: WorkGenerationalId, systemId: Int): SystemIdInfo {
        return SystemIdInfo(
            generationalId.workSpecId,
            generationalId.generation,
            systemId
        )
    }
}

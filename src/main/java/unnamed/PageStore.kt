/*
 * Stores SystemIdInfo records addressed by a work spec id plus a generation number.
 * Implementations supply updatePage, listKeys and the string-keyed fetch and removal, which the
 * WorkGenerationalId conveniences rely on.
 */
package unnamed

interface PageStore {
    fun updatePage(info: SystemIdInfo)
    /**
     * Both defaults pass id.workSpecId and id.generation.
     */
    fun loadPage(id: WorkGenerationalId): SystemIdInfo? {
        return fetchPage(id.workSpecId, id.generation)
    }
    fun listKeys(): List<String>

    fun removePage(id: WorkGenerationalId) {
        removePage(id.workSpecId, id.generation)
    }

    fun removePage(workSpecId: String, generation: Int)
    fun removeAllPages(workSpecId: String)
    fun fetchPage(workSpecId: String, generation: Int): SystemIdInfo?
}

package unnamed

interface PageStore {
    fun updatePage(info: vb)
    /**
     * Both defaults pass id.b() as workSpecId and id.a() as generation.
     */
    fun loadPage(id: zb): vb? {
        return fetchPage(id.b(), id.a())
    }
    fun listKeys(): List<String>

    fun storePage(id: zb) {
        removePage(id.b(), id.a())
    }

    fun removePage(workSpecId: String, generation: Int)
    fun removeAllPages(workSpecId: String)
    fun fetchPage(workSpecId: String, generation: Int): vb?
}

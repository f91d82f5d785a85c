package unnamed

interface TagRepository {
    fun insertRecord(record: TagRecord)
    fun getTags(folderId: String): List<String>?
    fun setTags(folderId: String, tags: Set<String>?)
    fun deleteTags(folderId: String)
    /**
     * Inserts one TagRecord per tag. An empty set inserts nothing.
     */
    fun insertTags(id: String, tags: Set<String>) {
        tags.forEach {
            insertRecord(TagRecord(it, id))
        }
    }
}

/*
 * Stores work tags per id; insertTags writes one WorkTag record per tag through insertRecord, so
 * implementations supply only the primitives.
 */
package unnamed

import androidx.work.impl.model.WorkTag

interface TagRepository {
    fun insertRecord(record: WorkTag)
    fun getTags(folderId: String): List<String>?
    fun setTags(folderId: String, tags: Set<String>?)
    fun deleteTags(folderId: String)
    fun insertTags(id: String, tags: Set<String>) {
        tags.forEach {
            insertRecord(WorkTag(it, id))
        }
    }
}

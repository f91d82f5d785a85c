/*
 * Declares insert, delete-by-id and clear-all operations for stored work progress.
 */
package unnamed

interface WorkSpecDao {
    fun insert(workProgress: WorkSpecProgress)

    fun delete(workSpecId: String)

    fun clearAll()
}

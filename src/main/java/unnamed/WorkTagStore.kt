package unnamed

/**
 * Maps a work id to its tags and accepts tag listeners.
 */
interface WorkTagStore {
    /**
     * @param id work Id
     * @return all the tags attached to this work object.
     *
     */
    fun getTags(id: String): List<String>

    /**
     * Registers a [WorkTagListener].
     *
     * @param listener The [WorkTagListener]
     */
    fun addListener(listener: WorkTagListener)
}

package unnamed

import androidx.work.impl.model.WorkSpec

/**
 * An interface that handles constraint updates for [WorkSpec]s.
 */
interface WorkConstraintsHandler {
    /**
     * Replaces the supplied list of [WorkSpec]s to be tracked for
     * changes in [Constraints].
     *
     * @param workSpecs List of [WorkSpec]s to track
     */
    fun replaceWorkSpecs(workSpecs: Iterable<WorkSpec?>)
    /**
     * Drops tracked state. The tracker forwards this to each of its controllers.
     */
    fun reset()
}

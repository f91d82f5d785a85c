package unnamed

import androidx.work.impl.model.WorkSpec

/**
 * Receives batches of work specs as their constraints become met or unmet. List elements may be
 * null.
 */
interface ConstraintsListener {
    /**
     * Called when [WorkSpec]s have no more unsatisfied [Constraints].
     *
     * @param workSpecs List of [WorkSpec]s whose [Constraints] are now considered met.
     */
    fun onConstraintsMet(workSpecs: List<WorkSpec?>)

    /**
     * Called when [WorkSpec]s are no longer eligible to run with unsatisfied
     * [Constraints].
     *
     * @param workSpecs List of [WorkSpec]s whose [Constraints] are now no longer met.
     */
    fun onConstraintsNotMet(workSpecs: List<WorkSpec?>)
}

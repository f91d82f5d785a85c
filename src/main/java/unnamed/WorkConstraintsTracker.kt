/*
 * Fans a set of work specs out to several constraint controllers and merges their callbacks. A
 * spec reported as met reaches the listener only when no controller still constrains it, while
 * not-met reports pass straight through. Every entry point takes the same lock, so replacement,
 * callbacks and eligibility checks are serialized. The secondary constructor builds seven
 * controllers from a Trackers.
 */
package unnamed

import androidx.work.Logger
import androidx.work.impl.constraints.trackers.Trackers

class WorkConstraintsTracker(private val listener: ConstraintsListener?, private val constraintControllers: Array<ConstraintController<*>>) : WorkConstraintsHandler, ConstraintController.ConstraintListener {
    private val lock = Any()

    constructor(
        trackers: Trackers,
        listener: ConstraintsListener?
    ) : this(
        listener,
        arrayOf<ConstraintController<*>>(
            BatteryNotLowController(trackers.a()),
            StorageNotLowController(trackers.b()),
            TrackerConstraintController(trackers.d()),
            NetworkConnectedController(trackers.c()),
            NetworkUnmeteredController(trackers.c()),
            NetworkNotRoamingController(trackers.c()),
            NetworkMeteredController(trackers.c())
        )
    )

    override fun replaceWorkSpecs(workSpecs: Iterable<WorkSpec?>) {
        synchronized(lock) {

            // Remove all the callback listeners while the work specs are replaced.
            for (controller in constraintControllers) {
                // Listeners are detached first so that no controller reports back while others
                // still hold the old specs, which isEligible would then consult.
                controller.setListener(null)
            }
            // Now add everything
            for (controller in constraintControllers) {
                controller.replaceWorkSpecs(workSpecs)
            }
            for (controller in constraintControllers) {
                controller.setListener(this)
            }
        }
    }

    /**
     * Example: if one controller reports spec S as met while another's isConstrainedBy(S.id) still
     * returns true, S is left out; the listener is still called, possibly with an empty list.
     */
    override fun notifyConstraintsMet(workSpecs: List<WorkSpec>) {
        synchronized(lock) {

            val eligible: MutableList<WorkSpec> = ArrayList()
            for (workSpec in workSpecs) {
                if (isEligible(workSpec.id)) {
                    eligible.add(workSpec)
                }
            }

            for (workSpec in eligible) {
                Logger.get().a(TAG, "Constraints met for $workSpec")
            }
            listener?.onConstraintsMet(eligible)
        }
    }

    override fun notifyConstraintsNotMet(workSpecs: List<WorkSpec>) {
        synchronized(lock) {

            listener?.onConstraintsNotMet(workSpecs)
        }
    }

    /**
     * Returns true only when no controller constrains the id; the search stops at the first match,
     * and that controller's class name is logged.
     */
    fun isEligible(workSpecId: String): Boolean {
        synchronized(lock) {
            var matchingController: ConstraintController<*>? = null
            for (controller in constraintControllers) {
                if (controller.isConstrainedBy(workSpecId)) {
                    matchingController = controller
                    break
                }
            }
            if (matchingController != null) {

                Logger.get().a(TAG, "Work " + workSpecId + " constrained by "
                        + matchingController.javaClass.simpleName)
            }
            return matchingController == null
        }
    }

    override fun reset() {
        synchronized(lock) {
            for (controller in constraintControllers) {
                controller.reset()
            }
        }
    }
}

/*
 * Constraint controller over a Boolean tracker whose c simply inverts the tracked value.
 */
package unnamed

import androidx.work.impl.constraints.trackers.g

internal class EnqueueCallbackConstraintController(tracker: g<Boolean>) :ConstraintController<Boolean>(tracker) {
    override fun b(workSpec: WorkSpec) = workSpec.m.i()
    override fun c(value: Boolean): Boolean = !value
}

package unnamed

import androidx.work.impl.constraints.trackers.g

/**
 * A ConstraintController to track that the battery is not low.
 */
class BatteryNotLowController(tracker: g)
    : ConstraintController<Boolean>(tracker)
{

    override fun isConstrained(workSpec: WorkSpec): Boolean
    {
        return workSpec.constraints.g()
    }

    override fun mapValue(value: Boolean): Boolean
    {
        // The tracked value is inverted, so work is held back while it is false.
        return !value
    }
}

package unnamed

import androidx.work.impl.constraints.trackers.d

/**
 * A ConstraintController that tracks that the disk has space above the low storage threshold.
 */
class StorageNotLowController(tracker: d) :
        ConstraintController<Boolean>(tracker)
{

    override fun isConstrained(workSpec: WorkSpec): Boolean
    {
        return workSpec.constraints.f()
    }

    override fun mapValue(value: Boolean): Boolean
    {
        // The tracked value is inverted, so work is held back while it is false.
        return !value
    }
}

package com.belbemex.core.ui.filter

import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.ui.CoreBaseActivity

/**
 * Retrieves current activity from [CoreApplication]
 *
 * @throws [NullPointerException] If current activity is not available
 */
internal object CurrentActivityProvider : () -> CoreBaseActivity {
    /**
     * The `!!` throws NullPointerException when no activity is current at the time of the call.
     */
    override fun invoke() = CoreApplication.getCurrentActivity()!!
}

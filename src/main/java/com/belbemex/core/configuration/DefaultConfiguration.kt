package com.belbemex.core.configuration

import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.jsonio.ConfigurableParameter

/**
 * Default implementation for configuration. All is disabled by default.
 */
object DefaultConfiguration
{
	// Always false, so configuration counts as disabled.
	val isEnabled : Boolean
		get() = false

	// Always null: the default offers no configurable parameter.
	fun getParameter(app: CoreApplication): ConfigurableParameter? {
		return null
	}

	/**
	 * Apply configuration changes to screen or activity.
	 */
	fun applyToActivity(activity: CoreBaseActivity)
	{
		// default does nothing
	}
}

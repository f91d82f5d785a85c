/*
 * Defines an API task that posts a reminders request to the path made of "Reminders" and
 * "GetReminderInstances" through the broker and returns the reply as a RemindersComponentModel.
 */
package com.belbemex.core.communication.api.reminders

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.components.RemindersComponentModel

/**
 * Api task to get reminders.
 */
class GetReminders(
	remindersRequest: GetRemindersRequest
) : ParameterApiTask<GetRemindersRequest, RemindersComponentModel>(remindersRequest)
{
	override fun call(
		broker: CommsBroker,
		remindersRequest: GetRemindersRequest,
		apiControl: ApiControl<RemindersComponentModel>
	): RemindersComponentModel
	{
		// The class object names the type the reply is read into, and apiControl is passed on
		// unchanged.
		return broker.postByPathAsync(
			"Reminders",
			"GetReminderInstances",
			remindersRequest,
			RemindersComponentModel::class.java,
			apiControl)
	}
}

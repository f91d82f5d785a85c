/*
 * Request body carrying the patient contexts; Jackson writes the field under the key
 * "PatientContexts".
 */
package com.belbemex.core.communication.api.reminders

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.patient.PatientContexts

open class GetRemindersRequest
{
	@JsonProperty("PatientContexts")
	var patientContexts: PatientContexts? = null
}

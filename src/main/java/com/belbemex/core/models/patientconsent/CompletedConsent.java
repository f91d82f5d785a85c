/*
 * Carries a finished consent as JSON: the patient contexts it applies to and the responses
 * collected for each prompt. The PatientContexts type is the same one the patient search model
 * uses to derive its id.
 */
package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

import java.util.List;

public class CompletedConsent
{
	@JsonProperty("PatientContexts")
	private PatientContexts patientContexts;
	@JsonProperty("PromptResponses")
	private List<PromptResponse> promptResponses;

	public PatientContexts getPatientContexts()
	{
		return patientContexts;
	}

	public List<PromptResponse> getPromptResponses()
	{
		return promptResponses;
	}

	public void setPatientContexts(PatientContexts patientContexts)
	{
		this.patientContexts = patientContexts;
	}

	public void setPromptResponses(List<PromptResponse> promptResponses)
	{
		this.promptResponses = promptResponses;
	}
}

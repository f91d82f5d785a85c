/*
 * Sends a consent outcome as JSON: the context auth token, one overall decision and the individual
 * responses. Decision is a primitive, so an object built without calling setDecision serialises it
 * as false.
 */
package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConsentDecision
{
	@JsonProperty("ContextIdAuthToken")
	private String contextIdAuthToken;
	@JsonProperty("Decision")
	private boolean decision;
	@JsonProperty("ConsentResponses")
	private List<ConsentResponse> consentResponses;

	public List<ConsentResponse> getConsentResponses()
	{
		return consentResponses;
	}

	public String getContextIdAuthToken()
	{
		return contextIdAuthToken;
	}

	public boolean isDecision()
	{
		return decision;
	}

	public void setConsentResponses(List<ConsentResponse> consentResponses)
	{
		this.consentResponses = consentResponses;
	}

	public void setContextIdAuthToken(String contextIdAuthToken)
	{
		this.contextIdAuthToken = contextIdAuthToken;
	}

	public void setDecision(boolean decision)
	{
		this.decision = decision;
	}
}

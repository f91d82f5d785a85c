/*
 * Describes a consent flow received as JSON: an auth token for the context, the prompts to show,
 * and the key of the prompt to start from. startingPromptKey has the same form as ConsentPrompt's
 * Key and ConsentOptions' NextPromptKey.
 */
package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConsentCriteria
{
	@JsonProperty("ContextIdAuthToken")
	private String contextIdAuthToken;
	/**
	 * Both flags are primitives, so a response that omits ChallengeUser or PatientDeniedConsent
	 * reads as false rather than unknown.
	 */
	@JsonProperty("ChallengeUser")
	private boolean challengeUser;
	@JsonProperty("PatientDeniedConsent")
	private boolean patientDeniedConsent;

	@JsonProperty("Prompts")
	private List<ConsentPrompt> prompts;
	@JsonProperty("StartingPromptKey")
	private String startingPromptKey;

	public String getContextIdAuthToken()
	{
		return contextIdAuthToken;
	}

	public List<ConsentPrompt> getPrompts()
	{
		return prompts;
	}

	public String getStartingPromptKey()
	{
		return startingPromptKey;
	}

	public boolean isChallengeUser()
	{
		return challengeUser;
	}

	public boolean isPatientDeniedConsent()
	{
		return patientDeniedConsent;
	}

	public void setChallengeUser(boolean challengeUser)
	{
		this.challengeUser = challengeUser;
	}

	public void setContextIdAuthToken(String contextIdAuthToken)
	{
		this.contextIdAuthToken = contextIdAuthToken;
	}

	public void setPatientDeniedConsent(boolean patientDeniedConsent)
	{
		this.patientDeniedConsent = patientDeniedConsent;
	}

	public void setPrompts(List<ConsentPrompt> prompts)
	{
		this.prompts = prompts;
	}

	public void setStartingPromptKey(String startingPromptKey)
	{
		this.startingPromptKey = startingPromptKey;
	}
}

package com.belbemex.core.models.patientconsent;

/**
 * A prompt response as the server recorded it, returned with the consent decision.
 */
public class ConsentResponse extends PromptResponse
{
}

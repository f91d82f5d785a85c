/*
 * Sends a completed consent for a patient and returns the decision. The constructor attaches the
 * patient contexts to the consent before it becomes the task parameter, and call posts it to the
 * Patient SubmitPatientConsent path.
 */
package com.belbemex.core.communication.api.consent;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patientconsent.CompletedConsent;
import com.belbemex.core.models.patientconsent.ConsentDecision;

public class SubmitPatientConsent extends ParameterApiTask<CompletedConsent, ConsentDecision> {

	public SubmitPatientConsent(PatientContexts patientContexts, CompletedConsent completedConsent) {
		super(getCompletedConsent(patientContexts, completedConsent));

	}

	/**
	 * Sets the contexts on the object passed in and returns that same instance, so the caller's
	 * consent is changed; a null consent throws.
	 */
	private static CompletedConsent getCompletedConsent(PatientContexts patientContexts, CompletedConsent completedConsent) {
		completedConsent.setPatientContexts(patientContexts);
		return completedConsent;
	}

	@Override
	protected ConsentDecision call(CommsBroker broker, CompletedConsent completedConsent, ApiControl<ConsentDecision> apiControl) {
		return broker.postByPathAsync("Patient", "SubmitPatientConsent", completedConsent, ConsentDecision.class, apiControl);
	}
}

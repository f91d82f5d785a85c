/*
 * Requests the consent criteria for a patient. The patient contexts are the task parameter; they
 * are posted to the URL built from "Patient" and "GetPatientConsentCriteria", and the reply is
 * read as ConsentCriteria. The constructor turns UI notification off.
 */
package com.belbemex.core.communication.api.consent;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patientconsent.ConsentCriteria;

public class GetPatientConsentCriteria extends ParameterApiTask<PatientContexts, ConsentCriteria> {

	public GetPatientConsentCriteria(PatientContexts patientContexts) {
		super(patientContexts);
		getApiControl().notifyOnUi = false;
	}

	@Override
	protected ConsentCriteria call(CommsBroker broker, PatientContexts patientContexts, ApiControl<ConsentCriteria> apiControl) {
		return broker.postByUrl(broker.buildUrl("Patient", "GetPatientConsentCriteria"), patientContexts, ConsentCriteria.class, null, apiControl);
	}
}

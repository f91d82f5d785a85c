/*
 * Fetches a Patient by POSTing the given PatientContexts to Patient/GetPatient via the broker's
 * asynchronous call. The class is @Deprecated, so code that compiles against it gets deprecation
 * warnings.
 */
package com.belbemex.core.communication.api.patient;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.Patient;
import com.belbemex.core.models.patient.PatientContexts;

@Deprecated
public class GetPatient extends ParameterApiTask<PatientContexts, Patient> {
    public GetPatient(PatientContexts patientContexts) {
        super(patientContexts);
    }

    @Override
    protected Patient call(CommsBroker broker, PatientContexts parameter, ApiControl<Patient> control) {
        return broker.postByPathAsync("Patient", "GetPatient", parameter, Patient.class, control);
    }
}

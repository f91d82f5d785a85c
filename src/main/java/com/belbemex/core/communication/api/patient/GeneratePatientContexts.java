/*
 * Turns a selected PatientSearchResult into PatientContexts. The search result given to the
 * constructor becomes the task parameter and is POSTed as the body to
 * Patient/GeneratePatientContexts through the broker's asynchronous call.
 */
package com.belbemex.core.communication.api.patient;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;

public class GeneratePatientContexts extends ParameterApiTask<PatientSearchResult, PatientContexts> {
    public GeneratePatientContexts(PatientSearchResult criteria) {
        super(criteria);
    }

    @Override
    protected PatientContexts call(CommsBroker broker, PatientSearchResult criteria, ApiControl<PatientContexts> control) {
        return broker.postByPathAsync("Patient", "GeneratePatientContexts", criteria, PatientContexts.class, control);
    }
}

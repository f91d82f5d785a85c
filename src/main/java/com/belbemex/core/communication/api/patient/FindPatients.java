/*
 * Searches for patients by POSTing the criteria passed to the constructor to Patient/FindPatients,
 * using the broker's asynchronous call with the supplied ApiControl, and returns the resulting
 * PatientSearchResults.
 */
package com.belbemex.core.communication.api.patient;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientSearchCriteria;
import com.belbemex.core.models.patient.PatientSearchResults;

public class FindPatients extends ParameterApiTask<PatientSearchCriteria, PatientSearchResults> {
    public FindPatients(PatientSearchCriteria criteria) {
        super(criteria);
    }

    @Override
    protected PatientSearchResults call(CommsBroker broker, PatientSearchCriteria criteria, ApiControl<PatientSearchResults> control) {
        return broker.postByPathAsync("Patient", "FindPatients", criteria, PatientSearchResults.class, control);
    }
}

/*
 * Looks up redacted documents for one patient by wrapping the selected patient's contexts in
 * search criteria and posting them to the HubData/GetRedactedDocuments endpoint. The criteria are
 * built once in the constructor and arrive in call as its parameter.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.editableform.HubDataSourceDataSearchResults;
import com.belbemex.core.models.editableform.PatientRedactedDocSearchCriteria;
import com.belbemex.core.models.patient.PatientContexts;

public class GetRedactedDocuments extends ParameterApiTask<PatientRedactedDocSearchCriteria, HubDataSourceDataSearchResults> {

    public GetRedactedDocuments(PatientContexts selectedPatient) {
        // The patient is fixed at construction; changing the selection afterwards does not affect
        // this task.
        super(new PatientRedactedDocSearchCriteria(selectedPatient));
    }

    @Override
    protected HubDataSourceDataSearchResults call(CommsBroker commsBroker, PatientRedactedDocSearchCriteria patientRedactedDocSearchCriteria, ApiControl<HubDataSourceDataSearchResults> apiControl) {
        return commsBroker.postByPathAsync("HubData", "GetRedactedDocuments", patientRedactedDocSearchCriteria, HubDataSourceDataSearchResults.class, apiControl);
    }
}

/*
 * Looks up draft documents for one patient by wrapping the patient's contexts in search criteria
 * and posting them to the HubData/GetDraftDocuments endpoint. The criteria are built once in the
 * constructor and reach call as its parameter.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.editableform.HubDataSourceDataSearchResults;
import com.belbemex.core.models.editableform.PatientDraftDocSearchCriteria;
import com.belbemex.core.models.patient.PatientContexts;

public class GetDraftDocuments extends ParameterApiTask<PatientDraftDocSearchCriteria, HubDataSourceDataSearchResults> {

    /**
     * The criteria object is built here rather than in call, so every run of this task sends the
     * same patient.
     */
    public GetDraftDocuments(PatientContexts patient) {
        super(new PatientDraftDocSearchCriteria(patient));
    }

    @Override
    protected HubDataSourceDataSearchResults call(CommsBroker commsBroker, PatientDraftDocSearchCriteria patientDraftDocSearchCriteria, ApiControl<HubDataSourceDataSearchResults> apiControl) {
         return commsBroker.postByPathAsync("HubData", "GetDraftDocuments", patientDraftDocSearchCriteria, HubDataSourceDataSearchResults.class, apiControl);
    }
}

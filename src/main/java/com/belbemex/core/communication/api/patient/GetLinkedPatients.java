/*
 * Fetches the patients linked to an NHS number. The number and the patient contexts are wrapped in
 * a LinkedPatientsCriteria, which is POSTed to Patient/GetLinkedPatients, and the response is read
 * back as a list of PatientSearchResult.
 */
package com.belbemex.core.communication.api.patient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.List;

public class GetLinkedPatients extends ParameterApiTask<GetLinkedPatients.LinkedPatientsCriteria, List<PatientSearchResult>> {
    public GetLinkedPatients(final String nhsNo, final PatientContexts patientContexts) {
        super(new LinkedPatientsCriteria(nhsNo, patientContexts));
    }

    @Override
    protected List<PatientSearchResult> call(CommsBroker broker, LinkedPatientsCriteria criteria, ApiControl<List<PatientSearchResult>> control) {
        // The result is a generic List, which a plain class token cannot describe; Jackson's
        // CollectionType carries the element type, so each entry deserializes as a
        // PatientSearchResult.
        final CollectionType resultType = TypeFactory.defaultInstance().constructCollectionType(List.class, PatientSearchResult.class);
        // Calls executePost with a broker-built URL rather than postByPathAsync, because
        // executePost accepts the CollectionType built above.
        return broker.executePost(broker.buildUrl("Patient", "GetLinkedPatients"), criteria, resultType, null, control);
    }

    public static class LinkedPatientsCriteria {
        @JsonProperty
        public String nhsNo;
        @JsonProperty
        public PatientContexts patientContexts;

        public LinkedPatientsCriteria(final String nhsNo, final PatientContexts patientContexts) {
            this.nhsNo = nhsNo;
            this.patientContexts = patientContexts;
        }
    }
}

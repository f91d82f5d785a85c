/*
 * Exchanges a patient's NHS number, hospital number and contexts for PatientContexts by POSTing
 * them to Patient/GetPatientContexts. It then stores the returned rapport id on the broker as the
 * claimed context id. The class is @Deprecated.
 */
package com.belbemex.core.communication.api.patient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;

@Deprecated
public class GetPatientContexts extends ParameterApiTask<GetPatientContexts.PatientContextsCriteria, PatientContexts> {
    public GetPatientContexts(PatientSearchResult searchResult) {
        // Maps the search result's national id to nhsNo and its local id to hospitalNo; a null
        // searchResult throws NullPointerException here.
        this(searchResult.getNationalId(), searchResult.getLocalId(), searchResult.getPatientContexts());
    }

    public GetPatientContexts(String nhsNo, String hospitalNo, PatientContexts patientContexts) {
        super(new PatientContextsCriteria(nhsNo, hospitalNo, patientContexts));
    }

    @Override
    protected PatientContexts call(CommsBroker broker, PatientContextsCriteria criteria, ApiControl<PatientContexts> control) {
        final PatientContexts result = broker.postByPathAsync("Patient", "GetPatientContexts", criteria, PatientContexts.class, control);
        // Only a non-null result updates the broker. The token is cleared after the id is stored,
        // so the object returned to callers no longer carries it.
        if (result != null) {
            broker.setClaimedContextId(result.getRapportId());
            // clear the authtoken now rapportId is set
            result.setContextIdAuthToken(null);
        }
        return result;
    }

    public static class PatientContextsCriteria {
        /**
         * The explicit names make the JSON keys HospitalNo, NhsNo and PatientContexts rather than
         * the camel-case Java field names.
         */
        @JsonProperty("HospitalNo")
        public String hospitalNo;
        @JsonProperty("NhsNo")
        public String nhsNo;
        @JsonProperty("PatientContexts")
        public PatientContexts patientContexts;

        public PatientContextsCriteria() { } // For Json

        public PatientContextsCriteria(String nhsNo, String hospitalNo, PatientContexts patientContexts) {
            this.hospitalNo = hospitalNo;
            this.nhsNo = nhsNo;
            this.patientContexts = patientContexts;
        }
    }
}

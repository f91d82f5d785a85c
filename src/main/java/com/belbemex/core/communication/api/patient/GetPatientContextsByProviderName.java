/*
 * Fetches a patient's contexts from the Patient/GetPatientContexts endpoint, looked up by provider
 * name and by external, national and local ids, then claims the returned context on the broker.
 * The four @QueryParam fields hold the lookup values. call receives its query parameters as the
 * params map and asks the broker for a PatientContexts result.
 */
package com.belbemex.core.communication.api.patient;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.patient.PatientContexts;

import java.util.HashMap;

@Deprecated
public class GetPatientContextsByProviderName extends ReflectiveApiTask<PatientContexts> {
    @QueryParam
    private String externalId;
    @QueryParam
    private String localId;
    @QueryParam
    private String nationalId;
    @QueryParam
    private String providerName;

    /**
     * The argument order is providerName, externalId, nationalId, localId, which differs from the
     * field order. Swapping two of these strings still compiles.
     */
    public GetPatientContextsByProviderName(String providerName, String externalId, String nationalId, String localId) {
        this.externalId = externalId;
        this.localId = localId;
        this.nationalId = nationalId;
        this.providerName = providerName;
    }

    @Override
    protected PatientContexts call(CommsBroker broker, HashMap<String, String> params, ApiControl<PatientContexts> control) {
        final PatientContexts result = broker.getByPathAsync("Patient", "GetPatientContexts", params, PatientContexts.class, control);
        // Same order as GetPatientContexts: record rapportId on the broker first, then drop the
        // token from the returned object.
        if (result != null) {
            broker.setClaimedContextId(result.getRapportId());
            // clear the authtoken now rapportId is set
            result.setContextIdAuthToken(null);
        }
        return result;
    }
}

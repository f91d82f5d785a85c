/*
 * Wraps an external id and provider name in a GetPatientSearchCriteria and, when the task runs,
 * posts it through the broker to the Patient GetPatientByProviderName path, expecting a Patient
 * back.
 */
package com.belbemex.core.communication.api.patient

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.patient.Patient

class GetPatientByProviderName(externalId: String, externalProviderName: String) :
    ParameterApiTask<GetPatientSearchCriteria, Patient>(GetPatientSearchCriteria(externalId, externalProviderName)) {

    override fun call(broker: CommsBroker, parameter: GetPatientSearchCriteria?, apiControl: ApiControl<Patient>?): Patient {
        // The criteria built in the constructor arrive here as parameter; Patient::class.java
        // tells the broker which type to produce from the response.
        return broker.postByPathAsync("Patient", "GetPatientByProviderName", parameter, Patient::class.java, apiControl)
    }
}

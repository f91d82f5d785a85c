/*
 * Fetches the PatientContextSummary with an asynchronous GET to Patient/GetPatientContextSummary.
 * The class declares no query fields, and call ignores the params map it receives and passes null
 * to the broker instead.
 */
package com.belbemex.core.communication.api.patient;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.patient.PatientContextSummary;

import java.util.HashMap;

public class GetPatientContextSummary extends ReflectiveApiTask<PatientContextSummary> {
    @Override
    protected PatientContextSummary call(CommsBroker broker, HashMap<String, String> params, ApiControl<PatientContextSummary> control) {
        return broker.getByPathAsync("Patient", "GetPatientContextSummary", null, PatientContextSummary.class, control);
    }
}

/*
 * Fetches the alerts for a patient context by POSTing the PatientContexts given to the constructor
 * to Patient/GetContextAlerts through the broker's asynchronous call, which returns a
 * ContextAlerts object.
 */
package com.belbemex.core.communication.api.patient;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.alerts.ContextAlerts;
import com.belbemex.core.models.patient.PatientContexts;

public class GetContextAlerts extends ParameterApiTask<PatientContexts, ContextAlerts> {
    public GetContextAlerts(PatientContexts patientContexts) {
        super(patientContexts);
    }

    @Override
    protected ContextAlerts call(CommsBroker broker, PatientContexts parameter, ApiControl<ContextAlerts> control) {
        return broker.postByPathAsync("Patient", "GetContextAlerts", parameter, ContextAlerts.class, control);
    }
}

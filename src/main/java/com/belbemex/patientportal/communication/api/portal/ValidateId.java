/*
 * Checks the signed-in user's access with a GET on "Portal"/"ValidateId", allowing 60 seconds. The
 * reply is read into the shared AccessValidationResponse model.
 */
package com.belbemex.patientportal.communication.api.portal;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.patientportal.models.portal.AccessValidationResponse;

import java.util.HashMap;

public class ValidateId extends ReflectiveApiTask<AccessValidationResponse> {

    public ValidateId() {
        // 60000L milliseconds is 60 seconds for this call.
        getApiControl().timeoutMillis = 60000L;
    }

    @Override
    protected AccessValidationResponse call(CommsBroker broker, HashMap<String, String> headers, ApiControl<AccessValidationResponse> control) {
        return broker.getByPathAsync("Portal", "ValidateId", headers, AccessValidationResponse.class, control);
    }

}

/*
 * Asks the PortalSecurity service, through a GET with the path parts "PortalSecurity" and
 * "IsPinSet", whether a PIN exists, allowing 60 seconds. The answer arrives as IsPinSetResult.
 */
package com.belbemex.patientportal.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.HashMap;

public class IsPinSet extends ReflectiveApiTask<IsPinSet.IsPinSetResult> {

    public IsPinSet() {
        getApiControl().timeoutMillis = 60000L;
    }

    @Override
    protected IsPinSetResult call(CommsBroker broker, HashMap<String, String> headers, ApiControl<IsPinSetResult> control) {
        return broker.getByPathAsync("PortalSecurity", "IsPinSet", headers, IsPinSetResult.class, control);
    }

    public static class IsPinSetResult {
        /**
         * JSON "IsPinSet" and "Message" map onto these public fields.
         */
        @JsonProperty("IsPinSet")
        public boolean isPinSet;
        @JsonProperty("Message")
        public String message;
    }
}

/*
 * Requests a PIN reset with a GET on the path parts "PortalSecurity" and "ResetPin". The reply
 * uses the same IsPinSet/Message shape as IsPinSet.
 */
package com.belbemex.patientportal.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.HashMap;

public class ResetPin extends ReflectiveApiTask<ResetPin.PortalPINResponse> {

    @Override
    protected PortalPINResponse call(CommsBroker broker, HashMap<String, String> headers, ApiControl<PortalPINResponse> control) {
        // No timeout is set in this class, so the ApiControl keeps its base value.
        return broker.getByPathAsync("PortalSecurity", "ResetPin", headers, PortalPINResponse.class, control);
    }

    public static class PortalPINResponse {
        @JsonProperty("IsPinSet")
        public boolean isPinSet;
        @JsonProperty("Message")
        public String message;
    }
}

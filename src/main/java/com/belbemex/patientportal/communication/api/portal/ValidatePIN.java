/*
 * Checks a PIN by POSTing it to "PortalSecurity"/"ValidatePIN". The PIN is wrapped in PortalPIN,
 * serialized under "PIN", and the reply maps "IsValid" and "Message" into PortalPINAccessResponse.
 */
package com.belbemex.patientportal.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;

public class ValidatePIN extends ParameterApiTask<ValidatePIN.PortalPIN, ValidatePIN.PortalPINAccessResponse> {

    public ValidatePIN(String pin) {
        super(new PortalPIN(pin));
    }

    @Override
    protected PortalPINAccessResponse call(CommsBroker broker, PortalPIN parameters, ApiControl<PortalPINAccessResponse> control) {
        return broker.postByPathAsync("PortalSecurity", "ValidatePIN", parameters, PortalPINAccessResponse.class, control);
    }

    public static class PortalPINAccessResponse {
        /**
         * isValid reports the server's verdict on the PIN, and message carries any accompanying
         * text.
         */
        @JsonProperty("IsValid")
        public boolean isValid;
        @JsonProperty("Message")
        public String message;
    }

    protected static class PortalPIN {
        @JsonProperty("PIN")
        private final String pin;

        public PortalPIN(String pin) {
            this.pin = pin;
        }
    }
}

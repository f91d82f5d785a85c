/*
 * Sends a new PIN as a POST body to "PortalSecurity"/"SetPin". The constructor wraps the string in
 * SetPinParameters, which Jackson writes under the key "PIN", and the reply is read into
 * SetPinResult.
 */
package com.belbemex.patientportal.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;

public class SetPin extends ParameterApiTask<SetPin.SetPinParameters, SetPin.SetPinResult> {

    public SetPin(String pin) {
        // The parameter object is built once here and later passed to call as param.
        super(new SetPinParameters(pin));
    }

    @Override
    protected SetPinResult call(CommsBroker broker, SetPinParameters param, ApiControl<SetPinResult> control) {
        return broker.postByPathAsync("PortalSecurity", "SetPin", param, SetPinResult.class, control);
    }


    public static class SetPinResult {
        @JsonProperty("IsPinSet")
        public boolean isPinSet;
        @JsonProperty("Message")
        public String message;
    }

    public static class SetPinParameters {
        /**
         * The JSON key is "PIN", not the field name.
         */
        @JsonProperty("PIN")
        public String pin;

        public SetPinParameters(String pin) {
            this.pin = pin;
        }
    }
}

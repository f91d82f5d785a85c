/*
 * Asks the Portal SendCodeConfirmationEmail action to send a code confirmation email for one
 * patient. The constructor wraps the patient id in a ConfirmationEmailRequest, which is posted as
 * JSON with a PatientId key, and the reply is read as SaveInfo.
 */
package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.shared.SaveInfo;

public class SendCodeConfirmationEmail extends ParameterApiTask<SendCodeConfirmationEmail.ConfirmationEmailRequest, SaveInfo> {

    public SendCodeConfirmationEmail(String patientId) {
        super(new ConfirmationEmailRequest(patientId));
    }

    @Override
    protected SaveInfo call(CommsBroker broker, ConfirmationEmailRequest parameter, ApiControl<SaveInfo> control) {
        // Unlike the other Portal tasks here, this posts to a URL built explicitly and passes null
        // where the others pass the broker's request properties.
        return broker.postByUrl(broker.buildUrl("Portal", "SendCodeConfirmationEmail"),
                parameter,
                SaveInfo.class, null, control);
    }

    @SuppressWarnings("unused")
    public static class ConfirmationEmailRequest {

        @JsonProperty("PatientId")
        public String patientId;

        /**
         * The constructor is package-private, so outside code creates the request only through
         * SendCodeConfirmationEmail(String).
         */
        ConfirmationEmailRequest(String patientId) {
            this.patientId = patientId;
        }
    }
}

/*
 * Posts a patient's registration verification to the Portal VerifyRegistration action and returns
 * SaveInfo. The caller fills VerificationData before passing it in; no field is checked or
 * defaulted here.
 */
package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.shared.SaveInfo;

public class VerifyRegistration extends ParameterApiTask<VerifyRegistration.VerificationData, SaveInfo> {

    public VerifyRegistration(VerificationData parameter) {
        super(parameter);
    }

    @Override
    protected SaveInfo call(CommsBroker broker, VerificationData parameter, ApiControl<SaveInfo> control) {
        return broker.postByPathAsync("Portal", "VerifyRegistration", parameter, SaveInfo.class, control);
    }

    public static class VerificationData {
        @JsonProperty("PatientId")
        public String patientId;

        @JsonProperty("VerificationCode")
        public String verificationCode;

        /**
         * This reuses the IdentityProof type from GetRegistrationViewData, so a proof taken from
         * that reply can be sent back unchanged with its Id, Name and
         * RequiresAdditionalInformation.
         */
        @JsonProperty("IdentityProof")
        public GetRegistrationViewData.IdentityProof identityProof;

        /**
         * Extra text that goes with the chosen proof.
         */
        @JsonProperty("IdentityProofAdditionalInformation")
        public String identityProofAdditionalInformation;

        @JsonProperty("PatientContexts")
        public PatientContexts patientContexts;
    }

}

/*
 * Loads the data a registration screen needs from the Portal GetRegistrationViewData action: a
 * declaration and data protection text, plus the identity proofs a patient may choose. The nested
 * classes are the JSON shapes that Jackson fills from the reply.
 */
package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.HashMap;
import java.util.List;

public class GetRegistrationViewData extends ReflectiveApiTask<GetRegistrationViewData.RegistrationViewData> {

    @Override
    protected RegistrationViewData call(CommsBroker broker, HashMap<String, String> queryParams, ApiControl<RegistrationViewData> apiControl) {
        return broker.getByPathAsync("Portal", "GetRegistrationViewData", queryParams, RegistrationViewData.class,
                apiControl);
    }

    @SuppressWarnings("unused")
    public static class IdentityProof {
        @JsonProperty("Id")
        public String id;

        @JsonProperty("Name")
        public String name;

        /**
         * A primitive boolean, so it stays false when the reply has no
         * RequiresAdditionalInformation key.
         */
        @JsonProperty("RequiresAdditionalInformation")
        public boolean requiresAdditionalInformation;

        /**
         * Returns the proof's display name, or null if the server sent no Name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    @SuppressWarnings("unused")
    public static class RegistrationViewData {
        @JsonProperty("DeclarationAndDataProtectionStatement")
        public String declarationAndDataProtectionStatement;

        /**
         * Stays null, not empty, when the reply has no IdentityProofs key.
         */
        @JsonProperty("IdentityProofs")
        public List<IdentityProof> identityProofs;
    }
}

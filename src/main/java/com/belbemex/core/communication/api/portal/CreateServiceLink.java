/*
 * Sends a HealthServiceLink as the body of a POST to the Portal CreateServiceLink action and
 * returns the server's SaveInfo. The link given to the constructor is held by ParameterApiTask and
 * comes back to call as its parameter.
 */
package com.belbemex.core.communication.api.portal;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.shared.SaveInfo;

public class CreateServiceLink extends ParameterApiTask<HealthServiceLink, SaveInfo> {

    public CreateServiceLink(HealthServiceLink parameter) {
        super(parameter);
    }

    @Override
    protected SaveInfo call(CommsBroker broker, HealthServiceLink parameter, ApiControl<SaveInfo> control) {
        return broker.postByPathAsync("Portal", "CreateServiceLink", parameter, SaveInfo.class, control);
    }

}

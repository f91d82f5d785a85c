/*
 * Sends a HealthServiceLink as the body of a POST to the Portal RemoveServiceLink action and
 * returns the server's SaveInfo. It mirrors CreateServiceLink and differs only in the action name.
 */
package com.belbemex.core.communication.api.portal;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.shared.SaveInfo;

public class RemoveServiceLink extends ParameterApiTask<HealthServiceLink, SaveInfo> {

    public RemoveServiceLink(HealthServiceLink parameter) {
        super(parameter);
    }

    @Override
    protected SaveInfo call(CommsBroker broker, HealthServiceLink parameter, ApiControl<SaveInfo> control) {
        return broker.postByPathAsync("Portal", "RemoveServiceLink", parameter, SaveInfo.class, control);
    }

}

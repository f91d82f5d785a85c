/*
 * Loads a hub layout container by name with a GET to HubData/GetHubLayoutContainer, and calls
 * loadPropertyString on the result before returning it.
 */
package com.belbemex.core.communication.api.hubdata;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.hub.HubLayoutContainerModel;

import java.util.HashMap;

@Deprecated
public class GetHubLayoutContainer extends ReflectiveApiTask<HubLayoutContainerModel> {
    /**
     * Marked with QueryParam; call forwards the string map it receives unchanged as the GET's
     * parameters.
     */
    @QueryParam
    public String containerName;

    public GetHubLayoutContainer(String containerName) {
        this.containerName = containerName;
    }

    @Override
    protected HubLayoutContainerModel call(CommsBroker commsBroker, HashMap<String, String> stringStringHashMap, ApiControl<HubLayoutContainerModel> callback) {
        // The ApiControl is passed straight through as the request's callback.
        HubLayoutContainerModel container = commsBroker.getByPathAsync("HubData", "GetHubLayoutContainer", stringStringHashMap, HubLayoutContainerModel.class, callback);
        // A null result is returned as is; a container only after loadPropertyString has run on it.
        if (container != null) {
            container.loadPropertyString();
        }
        return container;
    }
}

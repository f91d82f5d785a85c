/*
 * Loads one hub data record by id with a GET to the HubData/GetHubData endpoint, returning it
 * deserialised as HubData.
 */
package com.belbemex.core.communication.api.hubdata;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.hub.HubData;

import java.util.HashMap;

public class GetHubData extends ReflectiveApiTask<HubData> {
    /**
     * Public and marked with QueryParam; call forwards its string map as the GET's parameters.
     */
    @QueryParam
    public String id;

    public GetHubData(String id) {
        this.id = id;
    }

    @Override
    protected HubData call(CommsBroker commsBroker, HashMap<String, String> stringStringHashMap, ApiControl<HubData> apiControl) {
        return commsBroker.getByPathAsync("HubData", "GetHubData", stringStringHashMap, HubData.class, apiControl);
    }
}

/*
 * Fetches the health services configured on the server from the Portal GetConfiguredHealthServices
 * action and returns them as a list of HealthServiceInfo. The request uses the broker's shared
 * request properties.
 */
package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetConfiguredHealthServices extends ReflectiveApiTask<List<HealthServiceInfo>> {

    @Override
    protected List<HealthServiceInfo> call(CommsBroker broker, HashMap<String, String> queryParams, ApiControl<List<HealthServiceInfo>> control) {
        // A plain Class token cannot carry the element type because generics are erased at
        // runtime, so TypeFactory builds a JavaType for ArrayList<HealthServiceInfo>. Each JSON
        // element is then bound to a HealthServiceInfo.
        return broker.executeGet(
                broker.buildUrl("Portal", "GetConfiguredHealthServices"),
                queryParams,
                TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, HealthServiceInfo.class),
                broker.getRequestProperties(),
                control);
    }

}

/*
 * Fetches the existing service links from the Portal GetServiceLinks action and returns them as a
 * list of HealthServiceLink. Each link carries an Id and a Properties map, and the request uses
 * the broker's shared request properties.
 */
package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetServiceLinks extends ReflectiveApiTask<List<HealthServiceLink>> {

    @Override
    protected List<HealthServiceLink> call(CommsBroker broker, HashMap<String, String> queryParams, ApiControl<List<HealthServiceLink>> control) {
        // TypeFactory supplies the element type that erasure strips from ArrayList.class, so each
        // JSON element becomes a HealthServiceLink.
        return broker.executeGet(
                broker.buildUrl("Portal", "GetServiceLinks"),
                queryParams,
                TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, HealthServiceLink.class),
                broker.getRequestProperties(),
                control);
    }

}

/*
 * Posts a list of API paths to the Admin CheckPermissions action and returns the list of strings
 * the server sends back. The path /Client/CanUseClient is always added to the request.
 */
package com.belbemex.core.communication.api.security;

import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissions extends ParameterApiTask<List<String>, ArrayList<String>> {


    public CheckPermissions(List<String> apis) {
        super(apis);
        // This appends to the caller's own list, which is also the list the task posts. The list
        // must therefore be mutable, since an immutable one throws UnsupportedOperationException.
        // The caller sees the extra entry, and reusing the list adds it again.
        apis.add("/Client/CanUseClient");
        getApiControl().logRequests = true;
    }

    @Override
    protected ArrayList<String> call(CommsBroker broker, List<String> parameter, ApiControl<ArrayList<String>> control) {
        return broker.executePost(
                broker.buildUrl("Admin", "CheckPermissions"),
                parameter,
                TypeFactory.defaultInstance().constructCollectionType(List.class, String.class),
                null,
                control);
    }

}

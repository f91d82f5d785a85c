/*
 * Looks up the authentication providers available for a network id through the Security
 * GetAuthenticationProvidersForNetworkId action. It returns them as a list of
 * AuthenticationProvider, with a longer timeout than the ApiControl default.
 */
package com.belbemex.core.communication.api.security;

import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.authentication.AuthenticationProvider;

import java.util.HashMap;
import java.util.List;

public class GetAuthenticationProvidersForNetworkId extends ReflectiveApiTask<List<AuthenticationProvider>> {

    /**
     * This is public so other code can refer to the same action name.
     */
    public static final String ACTION = "GetAuthenticationProvidersForNetworkId";

    @QueryParam
    public String networkId;

    public GetAuthenticationProvidersForNetworkId(String networkId) {
        this.networkId = networkId;
        // 60000 ms is 60 seconds.
        getApiControl().timeoutMillis = 60000L;
    }

    @Override
    protected List<AuthenticationProvider> call(CommsBroker broker, HashMap<String, String> queryParams, ApiControl<List<AuthenticationProvider>> control) {
        // The request properties argument is null here, not the broker's shared properties.
        return broker.executeGet(
                broker.buildUrl("Security", ACTION),
                queryParams,
                TypeFactory.defaultInstance().constructCollectionType(List.class, AuthenticationProvider.class),
                null,
                control);
    }
}

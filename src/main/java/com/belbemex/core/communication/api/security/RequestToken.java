/*
 * Posts a Token to the URI that the Token itself reports and returns the reply as an untyped map.
 * Requests are logged.
 */
package com.belbemex.core.communication.api.security;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.communication.Token;

import java.util.HashMap;

public class RequestToken extends ParameterApiTask<Token, HashMap> {

    public RequestToken(Token parameter) {
        super(parameter);
        getApiControl().logRequests = true;
    }

    @Override
    protected HashMap call(CommsBroker broker, Token parameter, ApiControl<HashMap> control) {
        // A new RequestProperties is used here, so this request does not carry the broker's shared
        // properties, unlike tasks that pass broker.getRequestProperties().
        CommsBroker.RequestProperties requestProperties = new CommsBroker.RequestProperties();
        // The raw HashMap means keys and values are left as whatever types Jackson picks, with no
        // typed model.
        return broker.postByUrl(parameter.getTokenUri(), parameter, HashMap.class, requestProperties, control);
    }

}

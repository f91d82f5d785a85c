/*
 * Redacts one hub data record by posting its id and a reason to the HubData/RedactHubData
 * endpoint, returning the resulting save info.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.editableform.RedactionRequest;
import com.belbemex.core.models.shared.SaveInfo;

public class RedactHubData extends ParameterApiTask<RedactionRequest, SaveInfo> {

    public RedactHubData(String hubDataId, String reason) {
        // Id and reason are fixed at construction and reach call inside the request object.
        super(new RedactionRequest(hubDataId, reason));
    }

    @Override
    protected SaveInfo call(CommsBroker commsBroker, RedactionRequest redactionRequest, ApiControl<SaveInfo> apiControl) {
        return commsBroker.postByPathAsync("HubData","RedactHubData", redactionRequest, SaveInfo.class, apiControl);
    }
}

/*
 * Reverses a redaction by issuing a GET to HubData/UnRedactHubData and returns the resulting save
 * info.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.shared.SaveInfo;

import java.util.HashMap;

public class UnRedactHubData extends ReflectiveApiTask<SaveInfo>{
    /**
     * Marked with QueryParam; call receives a string map and forwards it unchanged as the GET's
     * parameters.
     */
    @QueryParam
    public
    String hubDataId;

    public UnRedactHubData(String hubDataId) {
        this.hubDataId = hubDataId;
    }

    @Override
    protected SaveInfo call(CommsBroker commsBroker, HashMap<String, String> stringStringHashMap, ApiControl<SaveInfo> apiControl) {
        return commsBroker.getByPathAsync("HubData", "UnRedactHubData", stringStringHashMap, SaveInfo.class, apiControl);
    }
}

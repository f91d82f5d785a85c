/*
 * Fetches the composite id through the broker's getByPathAsync, using the path parts "Portal" and
 * "GetCompositeId" and a 60-second timeout. The JSON field "CompositeId" is read into
 * GetCompositeIdResult.
 */
package com.belbemex.patientportal.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.HashMap;

public class GetCompositeId extends ReflectiveApiTask<GetCompositeId.GetCompositeIdResult> {

    public GetCompositeId() {
        // 60000L milliseconds is 60 seconds, set on this task's own ApiControl.
        getApiControl().timeoutMillis = 60000L;
    }

    @Override
    protected GetCompositeIdResult call(CommsBroker broker, HashMap<String, String> headers, ApiControl<GetCompositeIdResult> control) {
        return broker.getByPathAsync("Portal", "GetCompositeId", headers, GetCompositeIdResult.class, control);
    }

    public static class GetCompositeIdResult {
        @JsonProperty("CompositeId")
        public String compositeId;
    }
}

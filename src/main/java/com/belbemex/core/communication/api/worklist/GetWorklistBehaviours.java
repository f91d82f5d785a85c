/*
 * Requests the behaviours of one worklist: call asks the broker for the
 * Worklist/GetWorklistBehaviours URL and returns what getByUrl gives for that URL and the debug
 * parameters, typed as WorklistBehaviourResults.
 */
package com.belbemex.core.communication.api.worklist;

import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.worklist.WorklistBehaviourResults;

import java.util.HashMap;

public class GetWorklistBehaviours extends ReflectiveApiTask<WorklistBehaviourResults> {

    @QueryParam
    public final String worklistId;

    public GetWorklistBehaviours(String worklistId) {
        this.worklistId = worklistId;
    }

    @Override
    protected WorklistBehaviourResults call(CommsBroker broker, HashMap<String, String> debugParams, ApiControl<WorklistBehaviourResults> control) {
        return broker.getByUrl(broker.buildUrl("Worklist", "GetWorklistBehaviours"), debugParams, WorklistBehaviourResults.class, null, control);
    }
}

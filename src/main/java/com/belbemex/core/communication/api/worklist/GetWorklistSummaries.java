/*
 * Fetches worklist summaries from the Worklist/GetWorklistSummaries URL with getByUrl, passing on
 * the debug parameters and returning the reply typed as WorklistSummaryResults; unlike
 * GetWorklistBehaviours it declares no @QueryParam field.
 */
package com.belbemex.core.communication.api.worklist;

import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.worklist.WorklistSummaryResults;

import java.util.HashMap;

public class GetWorklistSummaries extends ReflectiveApiTask<WorklistSummaryResults> {
    @Override
    protected WorklistSummaryResults call(CommsBroker comms, HashMap<String, String> debugParams, ApiControl<WorklistSummaryResults> control) {
        return comms.getByUrl(comms.buildUrl("Worklist","GetWorklistSummaries"),debugParams,WorklistSummaryResults.class,null,control);
    }
}

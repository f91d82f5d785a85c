/*
 * Posts a WorklistDataRequest to the Worklist/GetWorklistData URL and returns the reply typed as
 * WorklistDataResults; the constructor hands the request to the ParameterApiTask base, and call
 * posts the request it is given.
 */
package com.belbemex.core.communication.api.worklist;

import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.worklist.WorklistDataRequest;
import com.belbemex.core.models.worklist.WorklistDataResults;

public class GetWorklistData extends ParameterApiTask<WorklistDataRequest, WorklistDataResults> {
    public GetWorklistData(WorklistDataRequest requestParams) {
        super(requestParams);
        // Sets notifyOnUi to false on the task's ApiControl, which the other worklist tasks leave
        // unchanged.
        getApiControl().notifyOnUi = false;
    }

    @Override
    protected WorklistDataResults call(CommsBroker comms, WorklistDataRequest request, ApiControl<WorklistDataResults> control) {
        return comms.postByUrl(comms.buildUrl("Worklist","GetWorklistData"), request, WorklistDataResults.class,null,control);
    }

}

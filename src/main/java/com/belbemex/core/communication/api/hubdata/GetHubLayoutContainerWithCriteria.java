/*
 * Loads a hub layout container by posting criteria to the HubData/GetHubLayoutContainer path, the
 * path GetHubLayoutContainer reads by GET, then runs loadPropertyString on the result. The
 * constructor turns off UI-thread notification on this task's control.
 */
package com.belbemex.core.communication.api.hubdata;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.patient.LayoutContainerCriteria;

public class GetHubLayoutContainerWithCriteria extends ParameterApiTask<LayoutContainerCriteria, HubLayoutContainerModel> {
    /**
     * Holds the same criteria passed to super; call uses its parameter, not this field.
     */
    @QueryParam
    public LayoutContainerCriteria criteria;

    public GetHubLayoutContainerWithCriteria(LayoutContainerCriteria layoutContainerCriteria) {
        super(layoutContainerCriteria);
        this.criteria = layoutContainerCriteria;
        // Setting notifyOnUi to false here, before any run, means callers must not expect
        // callbacks on the UI thread.
        getApiControl().notifyOnUi = false;
    }

    @Override
    protected HubLayoutContainerModel call(CommsBroker commsBroker, LayoutContainerCriteria layoutContainer, ApiControl<HubLayoutContainerModel> callback) {
        // Request properties are passed as null.
        HubLayoutContainerModel container = commsBroker.postByUrl(commsBroker.buildUrl("HubData", "GetHubLayoutContainer"), layoutContainer, HubLayoutContainerModel.class, null, callback);
        // A null result is returned as is; only a non-null container gets loadPropertyString.
        if (container != null) {
            container.loadPropertyString();
        }
        return container;
    }
}

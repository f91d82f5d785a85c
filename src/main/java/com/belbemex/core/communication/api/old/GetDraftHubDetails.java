/*
 * Fetches draft hub details with a blocking POST to HubSchema/GetDraftHubDetails, wrapped as a
 * Callable so it can be submitted to an executor. The constructor stores the patient contexts, the
 * hub id string and the checked-out flag, and call packs them into a request criteria object
 * before posting it.
 */
package com.belbemex.core.communication.api.old;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.models.drafthub.DraftHubDetailsRequestCriteria;
import com.belbemex.core.models.drafthub.DraftHubDetailsResultSet;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.security.AuthSession;

import java.util.concurrent.Callable;

public class GetDraftHubDetails implements Callable<DraftHubDetailsResultSet> {

    /**
     * Resolved when the object is constructed, for the user id the auth session holds at that
     * moment, not when call later runs.
     */
    private CommsBroker broker = ApiControlRegistry.getControl(AuthSession.instance.getCurrentUserId());
    private PatientContexts patientContexts;
    private String draftHubIds;
    private boolean showAllCheckedOut;

    public GetDraftHubDetails(final PatientContexts a_patientContexts, final String a_draftHubIds, final boolean a_showAllCheckedOut) {
        this.patientContexts = a_patientContexts;
        this.draftHubIds = a_draftHubIds;
        this.showAllCheckedOut = a_showAllCheckedOut;
    }

    private DraftHubDetailsRequestCriteria defineRequestCriteria() {
        DraftHubDetailsRequestCriteria requestCriteria = null;

        requestCriteria = new DraftHubDetailsRequestCriteria();
        requestCriteria.setPatientContexts(this.patientContexts);
        requestCriteria.setDraftHubIds(this.draftHubIds);
        requestCriteria.setShowAllCheckedOut(this.showAllCheckedOut);

        return requestCriteria;
    }

    @Override
    public DraftHubDetailsResultSet call() {
        DraftHubDetailsRequestCriteria requestCriteria = null;
        DraftHubDetailsResultSet resultSet = null;

        // Any exception from building or sending the request is printed and swallowed, so callers
        // receive null instead of an exception and must null-check the result.
        try {
            requestCriteria = defineRequestCriteria();
            resultSet = this.broker.postByPath("HubSchema", "GetDraftHubDetails", requestCriteria, DraftHubDetailsResultSet.class);
        } catch (final Exception p_exception) {
            p_exception.printStackTrace();
        }
        return resultSet;
    }
}

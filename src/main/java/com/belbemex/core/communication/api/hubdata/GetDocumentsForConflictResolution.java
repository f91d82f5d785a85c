/*
 * Fetches the documents needed to resolve a save conflict for one document revision, via a GET to
 * HubData/GetDocumentsForConflictResolution.
 */
package com.belbemex.core.communication.api.hubdata;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.editableform.ConflictedDocuments;

import java.util.HashMap;

public class GetDocumentsForConflictResolution extends ReflectiveApiTask<ConflictedDocuments> {

    /**
     * Both fields are final and marked with QueryParam; call forwards the string map it receives
     * as the GET's parameters.
     */
    @QueryParam
    public final String documentId;
    @QueryParam
    public final Integer revisionNumber;


    public GetDocumentsForConflictResolution(String documentId, Integer versionNumber) {
        this.documentId = documentId;
        // The constructor's versionNumber is stored as revisionNumber.
        this.revisionNumber = versionNumber;
    }

    @Override
    protected ConflictedDocuments call(CommsBroker commsBroker, HashMap<String, String> stringStringHashMap, ApiControl<ConflictedDocuments> apiControl) {
        String url = commsBroker.buildUrl("HubData", "GetDocumentsForConflictResolution");
        // Request properties are passed as null, unlike ReExecuteWorkflow, which passes the
        // broker's own.
        return commsBroker.getByUrl(url, stringStringHashMap, ConflictedDocuments.class, null, apiControl);
    }
}

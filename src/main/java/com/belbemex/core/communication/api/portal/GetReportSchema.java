package com.belbemex.core.communication.api.portal;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;

import java.util.HashMap;

/**
 * Fetches a report schema for one report type. The body is returned as a raw String with no
 * further parsing.
 */
public class GetReportSchema extends ReflectiveApiTask<String> {

    /*
    This is used solely to test whether a schema fetch fails when we try to submit a report.
    In a real scenario, it would never be set to true to keep a default value of false since
    it is solely for debugging only
     */
    private static boolean debugFailSubmission = false;

    @QueryParam
    public String reportType;

    /**
     * Requests are logged, and UI notification is turned off for this task.
     */
    public GetReportSchema(String reportType) {
        this.reportType = reportType;
        getApiControl().logRequests = true;
        getApiControl().notifyOnUi = false;
    }

    @Override
    protected String call(CommsBroker broker, HashMap<String, String> queryParams, ApiControl<String> apiControl) {
        // Both branches send the same query and expect a String. Only the path differs, so the
        // flag changes nothing else.
        if (debugFailSubmission) {
            return broker.getByPathAsync("Portal", "GetReportSchemaaa", queryParams, String.class, apiControl);
        } else {
            return broker.getByPathAsync("Portal", "GetReportSchema", queryParams, String.class, apiControl);
        }
    }
}

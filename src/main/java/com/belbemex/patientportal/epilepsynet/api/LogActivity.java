package com.belbemex.patientportal.epilepsynet.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.patientportal.configuration.PatientConfiguration;

/**
 * a call that uses a custom comms broker to write the parameters directly to the output stream due
 * to the inclusion of an enormous Json string that cannot be held conveniently in memory.
 */
public class LogActivity extends ParameterApiTask<LogActivity.Parameters, String> {
    public LogActivity(Parameters params) {
        super(params);
        // The custom broker streams the Data file into the request instead of holding it in
        // memory.
        this.setCustomBroker(new LogCommsBroker());
    }

    @Override
    protected String call(CommsBroker broker, Parameters parameters, ApiControl<String> control) {
        // LogCommsBroker accepts only this URL; any other URL throws IOException.
        return broker.postByUrl(PatientConfiguration.getPatientInstance().getEpilepsyLogActivityUrl(), parameters, String.class, null, control);
    }

    public static class Parameters {
        @JsonProperty("UserId")
        public String userId;

        @JsonProperty("LogStarted")
        public String logStarted;

        @JsonProperty("LogEnded")
        public String logEnded;

        @JsonProperty("EventType")
        public String eventType;

        @JsonProperty("DataType")
        public String dataType;

        @JsonProperty("Data")
        public String data;

        // path of the file whose contents are written as "Data"; not sent as an api parameter (see LogWriter)
        public String filePath;
    }
}

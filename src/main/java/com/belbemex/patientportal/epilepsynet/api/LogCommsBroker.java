/*
 * Swaps in a call factory whose POST calls, for the log-activity URL only, open the HTTP
 * connection themselves. They stream the request body through LogWriter instead of sending the
 * prepared JSON string. The JSON the broker prepares is parsed back into LogActivity.Parameters so
 * the writer can copy the referenced file into the body, and any other URI fails with an
 * IOException. The open connection is then returned to the surrounding ApiCall, which handles the
 * response.
 */
package com.belbemex.patientportal.epilepsynet.api;

import com.fasterxml.jackson.databind.JavaType;
import com.belbemex.core.communication.ApiCall;
import com.belbemex.core.communication.ApiCallFactory;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.patientportal.configuration.PatientConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * prevents ParameterApiTask from using ApiCall and therefore writing the parameter file contents directly to the
 * output stream instead of in memory. LogActivity defines the call and the url to call and the parameters are checked
 * against its parameters.
 */
public class LogCommsBroker extends CommsBroker {
    public LogCommsBroker() {
        this.setApiFactory(new PostCallFactory());
    }

    private static class PostCallFactory extends ApiCallFactory {
        @Override
        protected <Result> ApiCall<Result> createPostApiCall(String requestUri, JavaType resultType, RequestProperties properties, ApiControl<Result> control, String json) {
            // File uploads can take long, so the timeout is raised to 1800000 ms, which is 30
            // minutes.
            control.timeoutMillis = 1800000;  // 30 minutes

            return new ApiCall<Result>(requestUri, json, properties, resultType, control) {
                @Override
                protected HttpURLConnection getHttpURLConnection() throws IOException {
                    String expectedUri = PatientConfiguration.getPatientInstance().getEpilepsyLogActivityUrl();

                    // Exact string comparison with the configured URL, so only LogActivity calls
                    // are served by this broker.
                    if (this.requestUri.equals(expectedUri)) {
                        LogActivity.Parameters parameters = JsonUtils.fromJson(json, LogActivity.Parameters.class);
                        return this.postParameters(parameters);
                    }
                    throw new IOException("unsupported request: " + this.requestUri);
                }

                // Sets the JSON content type and the API key header, enables output so the
                // connection sends a body, and writes that body through LogWriter.
                // Try-with-resources closes the output stream, ending the body before the
                // connection is returned.
                private HttpURLConnection postParameters(LogActivity.Parameters parameters) throws IOException {
                    LogUtil.debug(this, "API POST:" + this.requestUri);
                    URL url = new URL(this.requestUri);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Api-Key", PatientConfiguration.getPatientInstance().getEpilepsyLogActivityApiKey());
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    // If writing throws, written stays false and the connection is disconnected
                    // before the exception propagates; on success it stays open for the caller to
                    // read the response.
                    boolean written = false;
                    try {
                        try (OutputStream os = connection.getOutputStream()) {
                            LogWriter.writeParameters(parameters, os);
                        }
                        written = true;
                    } finally {
                        if (!written) {
                            connection.disconnect();
                        }
                    }

                    return connection;
                }

            };
        }
    }
}

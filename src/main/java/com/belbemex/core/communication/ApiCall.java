/*
 * Runs one HTTP request as a Callable and turns the reply into a typed result. call() asks the
 * subclass for a ready connection (createConnection sets the shared headers) and reads the status.
 * On 200 or 201 it reads the body as text and either returns it as-is or parses it as JSON into
 * resultType; on 204 the same step runs with no body text. Any other status reads the error stream
 * and throws HttpErrorException, and the connection is disconnected in every case. The static
 * debug flag chooses between a full JSON log of each result and a one-line success message.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JavaType;

import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class ApiCall<Result> implements Callable<Result> {

    public final String requestUri;
    final String parameterJson;
    final JavaType resultType;
    public final CommsBroker.RequestProperties properties;
    ApiControl<Result> apiControl;
    /**
     * Shared by every call: when true, printResult logs headers, parameters, result and raw body;
     * when false, only the URI.
     */
    public static boolean debugPrintApiResult=false;
    public static boolean debugTestingByString=false;
    /**
     * Stays -1 until call() has read a status; getResultStatusCode exposes it.
     */
    private int resultStatusCode = -1;

    protected ApiCall(String requestUri,
                   String parameterJson,
                   CommsBroker.RequestProperties requestProperties,
                   JavaType resultType,
                   ApiControl<Result> apiControl) {
        this.requestUri = requestUri;
        this.parameterJson = parameterJson;
        this.resultType = resultType;
        this.properties = requestProperties;
        this.apiControl = apiControl;
    }

    /**
     * Returns a placeholder when the server sent no error stream. Otherwise every line, the last
     * included, ends with '\n'.
     */
    private String getResponse(InputStream inputStream) throws IOException {
        if(inputStream == null){
            return "<no error message from server>";
        }
        BufferedReader in;
        String line;
        StringBuilder response = new StringBuilder();
        //reads the error stream InputStream and appends the lines to the error string.
        in = new BufferedReader(new InputStreamReader(inputStream) );
        while ((line = in.readLine()) != null) {
            response.append(line).append('\n');
        }

        in.close();
        return response.toString();
    }

    /**
     * The returned connection must be fully set up, because reading the response code in call() is
     * what sends the request.
     */
    protected abstract HttpURLConnection getHttpURLConnection() throws IOException;

    @Override
    public Result call() throws IOException {
        HttpURLConnection connection = null;
        int code ;

        try {
            connection = getHttpURLConnection();
            code = connection.getResponseCode();
            resultStatusCode = code;
            // Both 200 and 201 carry a body to read; 204 skips the stream because there is none.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {

                InputStream inputStream = connection.getInputStream();
                return dealWithResponse(requestUri, parameterJson, properties, inputStream, resultType, apiControl);
            } else if(code == HttpURLConnection.HTTP_NO_CONTENT){
                return dealWithResponse(requestUri, resultType, null);
            }

            String text ;
            text = getResponse( connection.getErrorStream());

            // Reached for every other status, including redirects, with the error body kept so
            // handlers can read it (403 bodies are parsed later).
            throw new HttpErrorException(resultStatusCode, text);

        } finally {

            if (connection != null) {
                connection.disconnect();
            }

        }
    }

    /**
     * Overridable. A null stream returns null without logging anything, unlike the 204 path.
     */
    protected Result dealWithResponse(String requestUri, String parameterJson, CommsBroker.RequestProperties requestProperties, InputStream stream, JavaType resultType, ApiControl<Result> control) throws IOException {
        if(stream == null){
            return null;
        }
        return dealWithResponse(requestUri, resultType, readResponse(stream));
    }

    /**
     * Turns the request properties into JSON and back into a map, so each header field appears by
     * name. baseUri and requestUserId are then dropped from the logged headers, and parameterJson
     * is parsed so it logs as a JSON tree rather than a quoted string.
     */
    protected Map<String, Object> createApiLog(Object result, String response) throws IOException {
        Map<String, Object> apiLog = new LinkedHashMap<>();
        if (properties != null) {
            String headerJson = JsonUtils.toJsonFormatted(properties, true);
            Map<String, String> headers  = JsonUtils.fromJsonMap(headerJson);
            if(headers != null) {
                apiLog.putAll(headers);
                apiLog.remove("baseUri");
                apiLog.remove("requestUserId");
            }
        }

        Map<String, Object> log = new HashMap<>();
        log.put("api", requestUri);
        log.put("header", apiLog);
        log.put("parameter", JsonUtils.mapper.readTree(parameterJson));

        if(result != null) {
            log.put("result", result);
        }
        if(response != null) {
            log.put("rawResponse", response);
        }
        return log;
    }

    /**
     * Any failure while building or printing the log is caught and logged, so logging never breaks
     * a call.
     */
    void printAPI(Object result, String response){
        try {
            Map<String,  Object> apiLog = createApiLog(result, response);
            LogUtil.debug(this, requestUri + "\n\t\t\t\t" + JsonUtils.toJsonFormatted(apiLog, false));
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
    }
    /**
     * An HttpErrorException is logged as "code:body", for example "404:<body text>". Other errors
     * are logged by their message.
     */
    void printAPiError(Throwable error){
        try {
            Map<String,  Object> apiLog = createApiLog(null, null);
            if(error instanceof HttpErrorException){
                apiLog.put("Error", ((HttpErrorException) error).getErrorCode() + ":" + ((HttpErrorException) error).getResponseBody());
            } else {
                apiLog.put("Error", error.getMessage());
            }

            LogUtil.errorWithThrowable(this, requestUri + "\n\t\t\t\t" + JsonUtils.toJsonFormatted(apiLog, false), error);
        } catch (IOException e) {
            LogUtil.logException(this, e);
        }
    }

    void printResult(String requestUri , Object result, String response){
        if(debugPrintApiResult) {
            printAPI(result, response);
        } else {

            LogUtil.debug(this, "api success: " + requestUri);
        }
    }

    int getResultStatusCode() {
        return resultStatusCode;
    }

    /**
     * properties must not be null. Every request gets the seven fixed headers. Is-Offline is
     * "true" only when isOffline is set and true, so null gives "false". The request method and
     * output are left to the caller.
     */
    protected HttpURLConnection createConnection(String requestUri, CommsBroker.RequestProperties properties) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) new URL(requestUri).openConnection();
        httpConnection.setRequestProperty("Content-Type", properties.contentType);
        httpConnection.setRequestProperty("App-Context", properties.appContext);
        httpConnection.setRequestProperty("Device-ID", properties.deviceId);
        httpConnection.setRequestProperty("Device-Type", properties.deviceType);
        httpConnection.setRequestProperty("Client-Version", properties.clientVersion);
        httpConnection.setRequestProperty("Authorization", properties.authorizationString);
        if (properties.pureSiteCode != null) {
            httpConnection.setRequestProperty("Site-Code", properties.pureSiteCode);
        }
        if(properties.claimedContextId != null) {
            httpConnection.setRequestProperty("ClaimedContextId", properties.claimedContextId);
        }
        if(properties.contextIdAuthToken != null) {
            httpConnection.setRequestProperty("ContextIdAuthToken", properties.contextIdAuthToken);
        }
        if(properties.isOffline != null && properties.isOffline) {
            httpConnection.setRequestProperty("Is-Offline", "true");
        } else {
            httpConnection.setRequestProperty("Is-Offline","false");
        }
        if(properties.clientType != null) {
            httpConnection.setRequestProperty("Client-Type", properties.clientType);
        }

        httpConnection.setUseCaches (false);
        httpConnection.setDoInput(true);
        return httpConnection;
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1, closes it, and decodes the
     * bytes with the platform default charset.
     */
    protected String readResponse(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bufInputStr = new BufferedInputStream(inputStream);
        byte[] buffer = new byte[2048];
        int numread;

        numread = bufInputStr.read(buffer);
        while (numread != -1) { //until inputStream is exhausted
            byteArrayOutputStream.write(buffer, 0, numread);
            numread = bufInputStr.read(buffer);
        }
        bufInputStr.close();
        return byteArrayOutputStream.toString();
    }

    private Result dealWithResponse(String requestUri, JavaType resultType, String responseString) {

        Object result;
        // String is final, so this branch is taken only when the result type is exactly String;
        // the raw text is then returned unparsed.
        if(String.class.isAssignableFrom(resultType.getRawClass())){
            result = responseString;
        } else {
            result = JsonUtils.readValue(responseString, resultType);
        }
        printResult(requestUri, result, responseString);
        return (Result) result;

    }

    /**
     * Copies the request description only, so the copy's resultStatusCode starts again at -1.
     */
    ApiCall(ApiCall<Result> other) {
        this.requestUri = other.requestUri;
        this.parameterJson = other.parameterJson;
        this.resultType = other.resultType;
        this.properties = other.properties;
        this.apiControl = other.apiControl;
    }
}

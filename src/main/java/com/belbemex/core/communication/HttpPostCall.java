/*
 * Issues an HTTP POST whose body is the parameter JSON, written while the connection is being set
 * up.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JavaType;
import com.belbemex.core.helpers.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpPostCall<Result> extends ApiCall<Result> {

    public HttpPostCall(String url, String json, CommsBroker.RequestProperties properties, JavaType resultType, ApiControl<Result> control) {
        super(url, json, properties, resultType, control);
    }

    @Override
    protected HttpURLConnection getHttpURLConnection() throws IOException {
        LogUtil.debug(this, "API POST:" + requestUri);
        HttpURLConnection connection = createConnection(requestUri, properties);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream outputStream = connection.getOutputStream()) {
            // getBytes uses the platform default charset; try-with-resources closes the stream.
            outputStream.write(parameterJson.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            // If the write fails, the connection is dropped before the exception is rethrown.
            connection.disconnect();
            throw e;
        }
        return connection;
    }
}

/*
 * Issues an HTTP GET against the full URI held in getUri and describes itself for logs along with
 * its request properties.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JavaType;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class HttpGetCall<Result> extends ApiCall<Result> {

    private final StringBuilder getUri;

    public HttpGetCall(String url, String getParams, CommsBroker.RequestProperties properties, JavaType resultType, ApiControl<Result> control, StringBuilder getUri) {
        super(url, getParams, properties, resultType, control);
        this.getUri = getUri;
    }

    @Override
    protected HttpURLConnection getHttpURLConnection() throws IOException {
        // getUri is read only when the connection is opened, so anything appended to the builder
        // before then is included.
        String uri = getUri.toString();
        LogUtil.debug(this, "API GET: " + uri);
        HttpURLConnection connection = createConnection(uri, properties);
        connection.setRequestMethod("GET");
        connection.setDoOutput(false);
        return connection;
    }

    @Override
    public String toString() {
        // Round-trips the properties through JSON into a map so that the baseUri and requestUserId
        // entries can be dropped from the printed headers.
        HashMap<String, String> hashMap = JsonUtils.fromJsonMap(JsonUtils.toJsonFormatted(properties, true));
        hashMap.remove("baseUri");
        hashMap.remove("requestUserId");
        String headers = JsonUtils.toJsonFormatted(hashMap, true);
        return "API call:\n\t" + getUri + "\nHTTP Header:\n\t" + headers;
    }
}

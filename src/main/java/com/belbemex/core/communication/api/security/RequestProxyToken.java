/*
 * Exchanges a provider id, username and password for an access token by posting them to the
 * Security RequestToken action. The reply is read into TokenResponse. Requests are logged and may
 * take up to 60 seconds.
 */
package com.belbemex.core.communication.api.security;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;

public class RequestProxyToken extends ParameterApiTask<RequestProxyToken.AuthenticationRequest, RequestProxyToken.TokenResponse> {

    /**
     * The server action is RequestToken even though the class is RequestProxyToken.
     */
    public static final String ACTION = "RequestToken";

    public RequestProxyToken(AuthenticationRequest request) {
        super(request);
        ApiControl<TokenResponse> apiControl = getApiControl();
        apiControl.logRequests = true;
        apiControl.timeoutMillis = 60000L;
    }

    @Override
    protected TokenResponse call(CommsBroker broker, AuthenticationRequest parameter, ApiControl<TokenResponse> control) {
        // This clears authorizationString on the broker's shared request properties, not on a
        // copy. Every later call that uses broker.getRequestProperties() sees it cleared until
        // something sets it again.
        broker.getRequestProperties().authorizationString = null;
        return broker.postByUrl(broker.buildUrl("Security", ACTION),
                parameter,
                TokenResponse.class,
                null,
                control);
    }

    static public class AuthenticationRequest {
        @JsonProperty("ProviderId")
        private String providerId;
        @JsonProperty("Username")
        private String username;
        @JsonProperty("Password")
        private String password;

        public void setProviderId(String providerId) {
            this.providerId = providerId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getProviderId() {
            return providerId;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    static public class TokenResponse {
        /**
         * Binds the reply key access_token to token. Any other keys in the reply have no field
         * here.
         */
        @JsonProperty("access_token")
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }


}

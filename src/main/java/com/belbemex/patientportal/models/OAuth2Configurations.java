package com.belbemex.patientportal.models;

/**
 * An OAuth 2 authorization endpoint and the redirect URI registered for the app with it.
 */
public class OAuth2Configurations {

    private final String authUrl;
    private final String redirectUri;

    public OAuth2Configurations(String authUrl, String redirectUri) {
        this.authUrl = authUrl;
        this.redirectUri = redirectUri;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    /**
     * The portal redeems the code at the provider with the redirect URI that the code was issued
     * for, so that URI identifies the sign-in along with the code.
     */
    public String getUserIdentifier() {
        return redirectUri;
    }
}

package com.belbemex.patientportal;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import portalstub.PortalServer;

/**
 * Plays the browser for a sign-in page of the portal stand-in: opens the authorize URL that the
 * app built (moved onto the stand-in's host) and returns where the page sends the browser back to,
 * the app's redirect URI with the code or id token.
 */
final class SignInStandIn {

    private SignInStandIn() {
    }

    static String redirectFor(PortalServer server, String authorizeUrl) throws Exception {
        URI asked = URI.create(authorizeUrl);
        URL onStandIn = new URL(server.rootUrl() + asked.getRawPath() + "?" + asked.getRawQuery());
        HttpURLConnection page = (HttpURLConnection) onStandIn.openConnection();
        page.setInstanceFollowRedirects(false);
        try {
            if (page.getResponseCode() / 100 != 3) {
                throw new IllegalStateException("sign-in page answered " + page.getResponseCode() + " for " + onStandIn);
            }
            return page.getHeaderField("Location");
        } finally {
            page.disconnect();
        }
    }
}

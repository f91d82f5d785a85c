/*
 * Static helpers for patient sign-in and access. requestTokenAsync runs fetchProxyToken on a
 * background task. fetchProxyToken looks up the authentication providers for the stored network
 * id, picks a provider id by type, requests a proxy token and formats it as a bearer header; the
 * callback then gets that header or an error code. validateAccess calls the ValidateId API and,
 * when the response carries both a patient and patient contexts, updates AuthSession and the
 * patient session, mapping the outcome to AccessStatus. The selected patient's CompositeId is kept
 * in PatientPreferences. signOutAsync re-initialises the AuthSession in the background, then sets
 * the current broker's authorization string and runs the callback.
 */
package com.belbemex.patientportal.helpers;

import android.annotation.SuppressLint;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.CommsException;
import com.belbemex.core.communication.NetworkException;
import com.belbemex.core.communication.api.security.GetAuthenticationProvidersForNetworkId;
import com.belbemex.core.communication.api.security.RequestProxyToken;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.InstallationId;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.authentication.AuthenticationProvider;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.communication.api.portal.ValidateId;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.models.CompositeId;
import com.belbemex.patientportal.models.portal.AccessValidationResponse;
import com.belbemex.patientportal.ui.PatientLoginActivity;

import java.util.List;

import unnamed.AppPreferences;
import unnamed.ServiceLocator;

/**
 * Patient login helper - The place for token fetching code and related
 */
public class PatientLoginHelper {

    /**
     * Clears the selection by storing a null CompositeId through setSelectedPatient.
     */
    public static void clearPatient() {
        PatientLoginHelper.setSelectedPatient(null);
    }

    //<editor-fold desc="HTTP header methods">
    public static String toBearerHeader(String token) { return "Bearer " + token; }
    //</editor-fold>

    //<editor-fold desc="Rapport access methods">

    /**
     * Validates the current access and stores the patient when it is verified
     *
     * @return AccessStatus code
     */
    public static AccessStatus validateAccess() {

        // A null response counts the same as one that reports itself invalid.
        AccessValidationResponse response = (new ValidateId()).call();
        if (response == null || !response.getIsValid()) {
            return AccessStatus.INVALID;
        }

        if (response.getPatientContexts() == null || response.getPatient() == null) {
            // The response is valid but lacks the patient or its contexts; nothing is stored in
            // this case.
            return AccessStatus.VALID_UNVERIFIED;
        }

        PatientContexts patientContexts = response.getPatientContexts();
        PatientSearchResult patient = response.getPatient();

        String fullName = patient.getFullName();
        AuthSession session = AuthSession.INSTANCE;
        // The session is updated only when a current user id exists. Without one, the error is
        // logged, but the patient is still stored and VALID_VERIFIED is still returned.
        UserId userId = session.getCurrentUserId();

        // should always be logged in, verify anyways
        if (userId != null) {
            session.setToken(fullName);
            session.setBaseUri(fullName);
            // Binds the current user to the rapport id from the returned contexts.
            session.setSession(userId, patientContexts.getRapportId());
        } else {
            LogUtil.error(PatientLoginHelper.class, "Missing current login user");
        }

        // The same patient object is stored in the patient session and is then given its contexts
        // and itself as its initial search result.
        ServiceLocator.getPatientSession().setPatient(patient);
        patient.setPatientContexts(patientContexts);
        patient.setInitialPatientSearchResult(patient);

        return AccessStatus.VALID_VERIFIED;
    }

    public static CompositeId getCompositeId() {
        // A new PatientPreferences object is built from the application context on each call, so
        // no activity is needed.
        return new PatientPreferences(CoreApplication.getAppContext()).getCompositeId();
    }

    public static void setSelectedPatient(CompositeId compositeId) {
        PatientPreferences preferences = new PatientPreferences(CoreApplication.getAppContext());
        preferences.setCompositeId(compositeId);
    }
    //</editor-fold>

    //<editor-fold desc="NETWORKING">

    @SuppressLint("StaticFieldLeak")
    public static void requestTokenAsync(final CoreBaseActivity activity, String authProviderEntityType, final String userName,
                                         final String password, final ApiTask.ResultCallback<String> callback) {
        final String providerType = authProviderEntityType;
        // The token fetch runs in doInBackgroundImpl, and its result reaches onPostExecute. A null
        // token, from a null token response, is still passed to onSuccess.
        new BaseAsyncTask<Void, Void, String>(activity) {

            @Override
            protected String doInBackgroundImpl(Void[] objects) {

                return fetchProxyToken(activity, providerType, userName, password);
            }

            @Override
            protected void onPostExecute(String bearerToken) {
                super.onPostExecute(bearerToken);

                // notify callback with success
                callback.onSuccess(bearerToken);
            }

            @Override
            protected void onCancelled(Exception e) {
                super.onCancelled(e);

                // Errors map to callback codes. A NetworkException passes its own error code and
                // message, any other CommsException passes 0 with its message, and anything else,
                // including a null exception, passes -1 with no message or exception.
                if (e instanceof NetworkException) {
                    NetworkException commsException = (NetworkException) e;

                    callback.handleError(commsException.getErrorCode(), commsException.getMessage(), commsException);
                } else if (e instanceof CommsException) {
                    callback.handleError(0, e.getMessage(), e);
                } else {
                    callback.handleError(-1, null, null);
                }
            }

        }.execute();
    }

    /**
     * Fetch a user token (corresponds to a patient token) from the Rapport API
     *
     * @param sourceView view to use
     * @return User token
     */
    public static String fetchProxyToken(CoreBaseActivity sourceView, String authProviderEntityType, String userName, String password) {

        // Stays null unless a provider of the requested type is found. Any failure in the lookup
        // is caught and logged, and the token request below still runs.
        String retProviderId = null;
        try {
            AppPreferences preferences = new PatientPreferences(sourceView);
            final GetAuthenticationProvidersForNetworkId providerTask = new GetAuthenticationProvidersForNetworkId(preferences.getNetworkId());

            final CommsBroker broker = sourceView.getUserApi(); // use the one defined for user
            broker.setClientType("Patient");
            providerTask.setCustomBroker(broker);
            List<AuthenticationProvider> supportedProviders = providerTask.call();
            // the last provider matching the requested type wins
            if(supportedProviders != null) {
                // For example, if providers A and B both have the requested type, B's id is used.
                // A null authProviderEntityType throws inside the try block, is logged, and leaves
                // the id null.
                for(AuthenticationProvider authProvider : supportedProviders) {
                    if(authProviderEntityType.equals(authProvider.getType())) {
                        retProviderId = authProvider.getId();
                    }
                }
            }
        }
        catch(Exception e) {
            LogUtil.logException(PatientLoginHelper.class, e);
        }
        // A missing provider id is only logged; the request is still sent with a null provider id.
        if(retProviderId == null) {
            LogUtil.error(PatientLoginActivity.class, "providerId not found, use old method instead");
        }


        String bearerToken = null;

        RequestProxyToken.AuthenticationRequest authRequest = new RequestProxyToken.AuthenticationRequest();
        authRequest.setProviderId(retProviderId);
        authRequest.setUsername(userName);
        authRequest.setPassword(password);

        final RequestProxyToken tokenTask = new RequestProxyToken(authRequest);
        tokenTask.setCustomBroker(sourceView.getUserApi()); // use the one defined for user
        // Marks this token task's results for caching through its API control.
        tokenTask.getApiControl().cacheResults = true;

        // Unlike the provider lookup, this call is outside the try block, so any exception it
        // throws reaches the caller.
        final RequestProxyToken.TokenResponse response = tokenTask.call();
        if (response != null) {

            String token = response.getToken();
            // For example, a token "abc" becomes "Bearer abc". A null token becomes "Bearer null",
            // because string concatenation renders null that way.
            bearerToken = PatientLoginHelper.toBearerHeader(token);
        }

        return bearerToken;
    }

    //</editor-fold>

    //<editor-fold desc="Utility methods">

    /**
     * Passes the given authorization string to the broker
     */
    public static void notifyBroker(String token, CommsBroker broker) {

        // Passes the string through unchanged, so callers must supply the full header value, such
        // as one made by toBearerHeader.
        broker.setAuthorizationString(token);
    }

    @SuppressLint("StaticFieldLeak")
    public static void signOutAsync(final CoreBaseActivity callingPage, final String providerType, final Runnable callback) {
        final PatientPreferences preferences = new PatientPreferences(callingPage);
        // The value read with getBaseUrl is the one passed to initSession as the user name.
        final String userName = preferences.getBaseUrl();

        new BaseAsyncTask<Void, Void, Void>(callingPage) {

            @Override
            protected Void doInBackgroundImpl(Void[] objects) {

                callingPage.showLoadingDialog(); // ensure singular with hidedialog in onPostExecute
                // generate initial session
                AuthSession session = AuthSession.INSTANCE;
                // Starts a new session from the provider type, the user name read above and this
                // installation's id.
                session.initSession(providerType, userName, InstallationId.getInstallationId(callingPage), providerType);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                callingPage.dismissProgressDialog(); // ensure singular with showdialog above

                // notify default broker
                CachingCommsBroker defaultCommsBroker = callingPage.getCurrentUserApi();
                // Runs in onPostExecute, so the broker is updated and the callback runs only after
                // initSession has finished in the background.
                PatientLoginHelper.notifyBroker(providerType, defaultCommsBroker);

                // send callback
                callback.run();
            }
        }.execute();
    }

    //</editor-fold>

    public enum AccessStatus {
        /**
         * Returned when the response is null or not valid.
         */
        INVALID,
        /**
         * Returned when the response is valid but lacks the patient or its contexts; no session or
         * patient state is changed.
         */
        VALID_UNVERIFIED,
        /**
         * Returned once the patient has been stored, even if no current user id was found for the
         * session update.
         */
        VALID_VERIFIED
    }

}

/*
 * Builds and hands out CachingCommsBroker instances set up for caching. getControl keeps one
 * broker per UserId in a static map. Each such broker is wired to that user's session, uses the
 * persistence database as its listener, and takes its request properties from AppPreferences.
 * createOfflineControl builds a new, unshared broker over a given BriefcaseDatabase that is
 * offline, read-only and does not log requests. Both paths run configure, which sets the action
 * names that CachedApiCall uses to choose between network, memory cache and stored files, plus the
 * memory cache TTL.
 */
package com.belbemex.core.communication;

import android.content.Context;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.InstallationId;
import com.belbemex.core.helpers.persistence.entity.BriefcaseFileDBIndex;
import com.belbemex.core.security.UserId;

import java.util.HashMap;

import unnamed.AppPreferences;
import unnamed.BriefcaseDatabase;
import unnamed.PersistenceDatabase;
import unnamed.SessionProvider;

public class ApiControlRegistry {

    /**
     * Keyed through UserId's equals and hashCode; once an entry is added, every later getControl
     * call for that user returns it, and nothing here removes it.
     */
    private static final HashMap<UserId, CachingCommsBroker> apiControls = new HashMap<>();

    public static CachingCommsBroker createOfflineControl(CommsBroker.RequestProperties sourceProperties, BriefcaseDatabase control, int batchNumber){
        CachingCommsBroker broker = new CachingCommsBroker();
        // isOffline is set on the result of copy() rather than on sourceProperties.
        CommsBroker.RequestProperties properties = sourceProperties.copy();
        properties.isOffline = true;
        broker.setRequestProperties(properties);
        broker.setControl(control);
        broker.setBatchNumber(batchNumber);
        // Briefcase mode and batchNumber go into every file index that CachedApiCall.saveToCache
        // builds from this broker.
        broker.setCacheMode(BriefcaseFileDBIndex.Mode.Briefcase);
        broker.setListener(PersistenceDatabase.getInstance(CoreApplication.getAppContext()));
        configure(broker);
        broker.setLogRequests(false);
        // With readOnly set, CachedApiCall.call skips its offline branch and only checks isBusy
        // and then network availability.
        broker.setReadOnly(true);
        return broker;
    }

    public static CachingCommsBroker getControl(UserId userId) {
        CachingCommsBroker broker = apiControls.get(userId);
        if(null == broker) {
            broker = new CachingCommsBroker();
            // The broker is stored before it is configured, and later calls for the same user skip
            // all of the setup below.
            apiControls.put(userId, broker);
            final Context appContext = CoreApplication.getAppContext();
            broker.setControl(SessionProvider.getSession(appContext, userId));
            broker.setListener(PersistenceDatabase.getInstance(appContext));
            AppPreferences appPreferences = new AppPreferences(appContext);
            CommsBroker.RequestProperties properties = broker.getRequestProperties();
            properties.userId = userId;
            properties.baseUrl = appPreferences.getBaseUrl();
            properties.appContext = appPreferences.getAppContext();
            properties.deviceId = InstallationId.getInstallationId(appContext);
            properties.deviceType = appPreferences.getDeviceType();
            configure(broker);
        }
        return broker;
    }

    private static void configure(CachingCommsBroker broker) {
        // Names are matched against the last path segment of the request URL; while the broker is
        // busy, locked actions are read from Cache mode and other actions from Briefcase mode.
        broker.addLockedKeys("GetWorklistSummaries", "GetWorklistBehaviours", "GetWorklistData");
        // Ignored actions bypass the offline branch of CachedApiCall.call, so they go straight to
        // the network or, when isBusy() is true, fail with CommsException.
        broker.addIgnoredKeys(
                "SaveHubData",
                "ExecuteWorkflow",
                "UnRedactHubData",
                "RedactHubData",
                "GetPatientConsentCriteria",
                "SubmitPatientConsent",
                "GetReportSchema",
                "ResetPin",
                "SetPin",
                "IsPinSet",
                "ValidatePIN",
                "VerifyDevice",
                "GetPendingPatientCodeRequest",
                "GeneratePatientCode",
                "RemovePendingPatientCodeRequest",
                "Save",
                "Delete",
                "Create",
                "Edit",
                "DiscardDraft",
                "Redact",
                "UnRedact",
                "GetServiceLinks",
                "GetConfiguredHealthServices",
                "DeletePrivate",
                "CreatePrivate",
                "GetPrivate",
                "AuditActivity",
                "CheckPermissions",
                "RequestToken",
                "adfs",
                "GetAuthenticationProvidersForNetworkId",
                "GetRegistration",
                "RegeneratePairingCode",
                "CreateVerifiedRegistration",
                "RemoveRegistration",
                "GetPatientPreferences",
                "SavePatientPreferences"
        );

        // Kept as a list separate from the ignored ones; CachedApiCall sets a cached flag on each
        // file index from preloadKeys.
        broker.addCachedKeys(

                "GetHubLayoutContainer",
                "GetHubCollection",
                "GetHubCollectionByDataId",
                "GetDataSourceData",
                "GetPatientLetters",
                "GetLetterContent",
                "RequestDataEnrichment"
        );

        // The TTL is read from preferences once, at configure time, so a broker kept in
        // apiControls keeps the value it got when it was created.
        broker.setCacheTtl(new AppPreferences(CoreApplication.getAppContext()).getMemoryCacheTimeout());
    }
}

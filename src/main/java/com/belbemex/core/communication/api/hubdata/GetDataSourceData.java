/*
 * Fetches one page of a hub data source's rows for a patient by posting a request to
 * HubData/GetDataSourceData. The request is built inside call from the source, page and patient
 * contexts captured at construction, so the parameter handed to call is not used. When offline
 * mode is set, or the broker is a CachingCommsBroker that reports busy, call registers a
 * DataSourceOfflineCacheManager as the ApiControl's callback before posting. That manager reads
 * and writes pages in a per-user HubDataSourceCache, keyed by the patient and a briefcase batch
 * number.
 */
package com.belbemex.core.communication.api.hubdata;

import android.content.Context;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.communication.ReadWriteHolder;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.models.datasource.HubDataSource;
import com.belbemex.core.models.datasource.HubDataSourceRequest;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.UserId;

import unnamed.BriefcaseDatabase;
import unnamed.HubDataSourceCache;
import unnamed.SessionProvider;

public class GetDataSourceData extends ParameterApiTask<HubDataSourceRequest, HubDataSourceResult> {
    private HubDataSource dataSource;
    private int page;
    private final PatientContexts patientContexts;
    private final PatientSearchResult patient;
    private boolean offlineMode;

    public GetDataSourceData(HubDataSource dataSource, int page, PatientSearchResult patient) {
        // The task's own parameter is null; createPostObject builds the real request on each call.
        super(null);
        this.dataSource = dataSource;
        this.page = page;
        this.patient = patient;
        // Patient must be non-null here, since its contexts are read at construction.
        this.patientContexts = patient.getPatientContexts();
    }

    private HubDataSourceRequest createPostObject(){
        HubDataSourceRequest req = new HubDataSourceRequest();
        req.setPatientContexts(patientContexts);
        req.setDataSource(dataSource);
        req.setPage(page);
        return req;
    }

    @Override
    protected HubDataSourceResult call(CommsBroker commsBroker, HubDataSourceRequest p, ApiControl<HubDataSourceResult> apiControl) {
        HubDataSourceRequest postObject = createPostObject();

        boolean isCachingCommsBroker = commsBroker instanceof CachingCommsBroker;

        // -1 stands for a broker that is not caching, e.g. a plain CommsBroker yields -1 and the
        // cache manager starts with that value.
        int briefcaseBatchNumber = isCachingCommsBroker ?
                ((CachingCommsBroker) commsBroker).getBatchNumber() : -1;

        // The cache manager is attached when either the flag is set or a caching broker is busy;
        // otherwise the control keeps whatever callback it already had.
        if (offlineMode ||
                (isCachingCommsBroker && ((CachingCommsBroker) commsBroker).isBusy())) {

            DataSourceOfflineCacheManager cacheManager = new DataSourceOfflineCacheManager(
                    CoreApplication.getAppContext(),
                    commsBroker.getRequestProperties().userId);

            cacheManager.setBriefcaseBatchNumber(briefcaseBatchNumber);
            cacheManager.setParameter(postObject);

            // The manager holds the same request object that is posted below, so a cache read
            // queries the page just requested.
            apiControl.setCallback(cacheManager);

        }

        return commsBroker.postByPathAsync("HubData", "GetDataSourceData", postObject, HubDataSourceResult.class, apiControl);
    }

    /**
     * Takes effect only if set before call runs, because call checks the flag once.
     */
    public void setOfflineModeEnable(boolean mode) {
        this.offlineMode = mode;
    }


    /**
     * Inner class so it can reach the outer patient; userId and both stores are fixed per
     * instance, while batch number and parameter are set after construction.
     */
    private class DataSourceOfflineCacheManager implements ReadWriteHolder<HubDataSourceResult> {
        final private HubDataSourceCache helper;
        final private UserId userId;
        final private BriefcaseDatabase briefcaseFileDBHelper;
        private int briefcaseBatchNumber = -1;
        private HubDataSourceRequest parameter;

        DataSourceOfflineCacheManager(Context context, UserId userId) {
            helper = HubDataSourceCache.FACTORY.getInstance(context, userId);
            briefcaseFileDBHelper = SessionProvider.getSession(context, userId);
            this.userId = userId;
        }

        public void setBriefcaseBatchNumber(int briefcaseBatchNumber) {
            this.briefcaseBatchNumber = briefcaseBatchNumber;
        }

        public void setParameter(HubDataSourceRequest parameter) {
            this.parameter = parameter;
        }

        @Override
        public HubDataSourceResult read() {
            try {
                // Replaces the batch number given by setBriefcaseBatchNumber with the completed
                // batch found for the patient's initial search result, so a later write uses this
                // value too.
                briefcaseBatchNumber = briefcaseFileDBHelper.findCompletedBatchNumber(userId, patient.getInitialPatientSearchResult());
                return helper.queryPage(parameter, userId, patient, briefcaseBatchNumber);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        public void write(HubDataSourceResult value) {
            try {
                // Saves under the current batch number: the broker's, -1, or the one found by an
                // earlier read; failures are only printed.
                helper.saveResult(value, userId, patient, briefcaseBatchNumber);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

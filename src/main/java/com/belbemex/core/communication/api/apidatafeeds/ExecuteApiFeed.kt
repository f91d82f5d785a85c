/*
 * Runs a named API data feed for a patient and, when needed, routes the result through a local
 * cache. call posts the criteria to APIDataFeeds/ExecuteApiFeed. First, if offline mode was
 * switched on through setOfflineModeEnable or the broker is a busy CachingCommsBroker, call
 * installs an inner cache manager as the ApiControl callback. That manager reads one page of
 * stored values for the patient and writes received values under a briefcase batch number.
 */
package com.belbemex.core.communication.api.apidatafeeds

import android.content.Context
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CachingCommsBroker
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.communication.ReadWriteHolder
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource
import com.belbemex.core.models.patient.PatientContexts
import com.belbemex.core.models.patient.PatientSearchResult
import com.belbemex.core.security.UserId
import unnamed.ApiHubDataSourceCache
import unnamed.BriefcaseDatabase
import unnamed.SessionProvider

class ExecuteApiFeed( private val patient: PatientSearchResult, parameter: ExecuteApiFeedRequestCriteria ) :
        ParameterApiTask< ExecuteApiFeed.ExecuteApiFeedRequestCriteria, APIDataSourceData >( parameter ) {

    private var currentPage: Int? = parameter.apiSource?.pagingContext?.currentPage
    private var resultsPerPage: Int? = parameter.apiSource?.pagingContext?.resultsPerPage
    private var offlineMode = false

    class ExecuteApiFeedRequestCriteria {

        @field:JsonProperty( "PatientContexts" )
        var patientContexts: PatientContexts? = null

        @field:JsonProperty( "ApiFeedName" )
        var apiFeedName: String? = null

        @field:JsonProperty( "DocumentId" )
        var documentId: String? = null

        @field:JsonProperty( "ApiSource" )
        var apiSource: APIHubDataSource? = null
    }

    /**
     * The flag is read only inside call, so it must be set before the task runs.
     */
    fun setOfflineModeEnable(enable : Boolean){
        offlineMode = enable
    }

    override fun call( broker: CommsBroker, parameter: ExecuteApiFeedRequestCriteria,
                       apiControl: ApiControl<APIDataSourceData> ): APIDataSourceData {
        // Offline, or when the caching broker asks for it, results go through the local cache
        if ( offlineMode || ( broker as? CachingCommsBroker )?.isBusy == true ) {
            // Without a CachingCommsBroker the batch number is -1.
            val briefcaseBatchNumber : Int = (broker as? CachingCommsBroker)?.batchNumber ?: -1
            // parameter.apiSource must be non-null here, or the !! throws before any request is
            // made.
            val cacheManager = ApiDataSourceOfflineCacheManager( CoreApplication.getAppContext(),
                                                                 broker.requestProperties.userId,
                                                                 parameter.apiSource!!,
                                                                 briefcaseBatchNumber )
            apiControl.callback = cacheManager
        }
        return broker.postByPathAsync( "APIDataFeeds", "ExecuteApiFeed", parameter,
                            APIDataSourceData::class.java, apiControl )
    }

    private inner class ApiDataSourceOfflineCacheManager constructor( context: Context,
                                                                      val userId: UserId,
                                                                      val apiHubDataSource: APIHubDataSource,
                                                                      var briefcaseBatchNumber : Int ) : ReadWriteHolder< APIDataSourceData > {
        private val helper : ApiHubDataSourceCache = ApiHubDataSourceCache.getInstance( context, userId )
        private val briefcaseFileDBHelper : BriefcaseDatabase = SessionProvider.getSession( context, userId )

        override fun read(): APIDataSourceData? {
            try {

                // Replaces the batch number given at construction with the completed batch found
                // for this patient, so a later write also uses that number.
                briefcaseBatchNumber = briefcaseFileDBHelper.findCompletedBatchNumber( userId,
                                                                                patient.initialPatientSearchResult )

                val pagingContext = apiHubDataSource.getPagingContext()
                // Computes the slice of cached values for the current page, with pages counted
                // from 1. For example, page 3 at 10 per page with 25 total gives a start of 20 and
                // an end of 30, cut down to 25.
                val pageIndex = (pagingContext.currentPage!! - 1) * pagingContext.resultsPerPage!!.toInt()
                val toPageCnt = (pagingContext.currentPage!! - 1) * pagingContext.resultsPerPage!! + (pagingContext.resultsPerPage!!)
                val toPage =  toPageCnt.coerceAtMost(pagingContext.totalResults!!.toInt())
                val values = helper.loadValues( apiHubDataSource, userId, patient,
                                                briefcaseBatchNumber, pageIndex, toPage )
                val result = APIDataSourceData()
                result.apiHubDataSource = apiHubDataSource
                result.values = values
                return result
            }
            catch ( ex: Exception ) {
                // Any failure, including a null paging field hitting !!, is printed and read
                // returns null.
                ex.printStackTrace()
            }
            return null
        }

        /**
         * Stores received values under briefcaseBatchNumber, which is the constructor's value
         * unless a read has replaced it; errors are printed and not rethrown.
         */
        override fun write( apiDataSourceData: APIDataSourceData ) {
            try {
                helper.saveValues( apiDataSourceData.apiHubDataSource, apiDataSourceData.values, userId, patient, briefcaseBatchNumber )
            }
            catch ( ex: Exception ) {
                ex.printStackTrace()
            }

        }
    }
}

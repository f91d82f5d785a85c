/*
 * Records hub detail views as audit entries and gets them to the server, either now or later.
 * recordHubDetailView builds an entry and hands it to saveOfflineAudit on the AsyncTask thread
 * pool. saveOfflineAudit posts the entry when allowed and otherwise stores it in the user's
 * FileDataDatabase. syncOfflineAudits later resends every stored entry and deletes those the
 * server accepted.
 */
package com.belbemex.core.communication

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.SystemClock
import com.belbemex.core.communication.api.admin.AuditActivity
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.NetworkHelper
import com.belbemex.core.helpers.persistence.entity.FileDBIndex
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex
import com.belbemex.core.models.patient.PatientContexts
import com.belbemex.core.security.AuthSession
import com.belbemex.core.security.UserId
import com.belbemex.core.ui.CoreBaseActivity
import java.util.Date
import unnamed.FileDataDatabase

@SuppressLint( "StaticFieldLeak" )
object OfflineAuditManager {
    /**
     * Exceptions from sending or storing are logged through logger and not rethrown.
     */
    private fun saveOfflineAudit( ableToAudit: Boolean,
                                  activity: AuditActivity.ActivityAudit,
                                  context: Context,
                                  logger: Any ) {
        try {
            // With ableToAudit false no request is made, so result is null and the audit goes
            // straight to storage.
            val result = if ( ableToAudit ) {
                AuditActivity( activity ).call()
            }
            else {
                null
            }
            // Audit was not sent; keep it locally so it can be synced later
            if ( result == null || !result.getSuccessful() ) {
                val userId = AuthSession.currentUserId
                val dbIndex: FileDBIndex = SimpleFileDBIndex( userId, "audit", userId.toString() )
                // The monotonic nanosecond clock gives successive saves different keys.
                dbIndex.uniqueKey = SystemClock.elapsedRealtimeNanos().toString()
                FileDataDatabase.getInstance( context, userId ).write( dbIndex, activity )
                LogUtil.info( logger,
                              "offline audit: " + JsonUtils.toJson( activity ) )
            }
        }
        catch ( ex: Exception ) {
            LogUtil.logException( logger, ex )
        }
    }

    fun syncOfflineAudits( coreBaseActivity: CoreBaseActivity, userId: UserId ) {
        if ( NetworkHelper.isNetworkAvailable() && !coreBaseActivity.isOfflineMode ) {
            val fileDataDatabase = FileDataDatabase.getInstance( coreBaseActivity, userId )
            // Nothing is resent while the network is down or the activity is in offline mode.
            AsyncTask.THREAD_POOL_EXECUTOR.execute { this.syncStoredAudits( fileDataDatabase, userId, OfflineAuditManager ) }
        }
    }

    private fun syncStoredAudits( fileDataDatabase: FileDataDatabase, userId: UserId, logger: Any ) {
        // Queries by userId.toString(), the same string saveOfflineAudit passes as the index's
        // last argument; a null result means there is nothing to sync.
        val indices = fileDataDatabase.getIndexes( userId.toString() )
        if ( indices != null ) {
            for ( index in indices ) {
                // A try for each entry lets one unreadable or failed audit be logged while the
                // loop goes on; entries that are not deleted wait for the next sync.
                try {
                    val audit = fileDataDatabase.read( index, AuditActivity.ActivityAudit::class.java )
                    val result = AuditActivity( audit ).call()
                    // Remove the stored audit only once the server accepted it
                    if ( result != null && result.getSuccessful() ) {
                        fileDataDatabase.delete( index )
                    }
                }
                catch ( ex: Exception ) {
                    LogUtil.logException( logger, ex )
                }

            }
        }
    }

    fun recordHubDetailView( hubSchemaId: String,
                             patientContexts: PatientContexts?,
                             detailViewName: String,
                             viewer: String?,
                             context: Context ) {
        // True only when the network is available and the context is a CoreBaseActivity not in
        // offline mode, i.e. the view was not offline. This flag decides whether saveOfflineAudit
        // tries the server first.
        val viewedOffline = if ( NetworkHelper.isNetworkAvailable() ) {
            val activity = context as? CoreBaseActivity
            if ( activity != null ) {
                !activity.isOfflineMode
            }
            else {
                false
            }
        }
        else {
            false
        }
        val activity = AuditActivity.ActivityAudit()
        // Falls back to "unverified" when patientContexts or its rapportId is null.
        activity.context = patientContexts?.rapportId ?: "unverified"
        activity.activity = "Hub Detail Viewed"
        activity.detail = hubSchemaId
        // ViewedOffline holds the inverse of the flag. With network and an online
        // CoreBaseActivity, the flag is true and the value is "false". With no network, or with
        // another kind of context, the value is "true" and no send is tried.
        activity.metaData = mapOf( Pair( "HubView", detailViewName ),
                                     Pair( "ViewedOffline", if ( viewedOffline ) "false" else "true" ),
                                     Pair( "ViewedBy", viewer ?: "unverified user" ),
                                     Pair( "ViewedTime", DateUtils.formatIso( Date() ) ) )
        // Runs off the caller's thread because it may make a network call and a disk write.
        AsyncTask.THREAD_POOL_EXECUTOR.execute { this.saveOfflineAudit( viewedOffline, activity, context, OfflineAuditManager ) }
    }
}

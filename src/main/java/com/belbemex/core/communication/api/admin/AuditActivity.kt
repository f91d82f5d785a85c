/*
 * Sends one audit entry to the server as a POST on the Admin/AuditActivity path and returns the
 * SaveInfo reply.
 */
package com.belbemex.core.communication.api.admin

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.shared.SaveInfo

class AuditActivity( parameter: ActivityAudit ) : ParameterApiTask< AuditActivity.ActivityAudit, SaveInfo >( parameter ) {

    /**
     * Request body; the JsonProperty names give the capitalized keys Context, Activity, Detail and
     * MetaData in the serialized JSON.
     */
    class ActivityAudit {

        @field:JsonProperty( "Context" )
        var context: String? = null

        @field:JsonProperty( "Activity" )
        var activity: String? = null

        @field:JsonProperty( "Detail" )
        var detail: String? = null

        @field:JsonProperty( "MetaData" )
        var metaData: Map< String, String >? = null

    }

    init {
        // Audit calls don't notify the UI, but their requests are logged.
        apiControl.notifyOnUi = false
        apiControl.logRequests = true
    }

    override fun call( broker: CommsBroker, parameter: ActivityAudit, apiControl: ApiControl< SaveInfo > ): SaveInfo {
        return broker.postByPathAsync( "Admin", "AuditActivity", parameter, SaveInfo::class.java, apiControl )
    }

}

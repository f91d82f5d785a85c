/*
 * Asks the HubData/GetDataSourceDiscriminatorCount path for a count. The caller builds a
 * DataSourceCountRequest, ParameterApiTask holds it, and call sends it as the body of a broker
 * post whose response is read as DataSourceCountResult.
 */
package com.belbemex.core.communication.api.hubdata

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.components.countcomponent.LocalDiscriminator
import com.belbemex.core.models.datasource.HubDataSource
import com.belbemex.core.models.datasource.RemoteCountResult
import com.belbemex.core.models.patient.PatientContexts

class GetDataSourceDiscriminatorCount(
    dataSourceCountRequest: GetDataSourceDiscriminatorCount.DataSourceCountRequest
) :
    ParameterApiTask<GetDataSourceDiscriminatorCount.DataSourceCountRequest, GetDataSourceDiscriminatorCount.DataSourceCountResult>(
        dataSourceCountRequest
    ) {

    /**
     * Unlike the hub collection tasks, both apiControl and the returned result are nullable here,
     * so callers must handle a null count.
     */
    override fun call(
        broker: CommsBroker,
        parameter: DataSourceCountRequest,
        apiControl: ApiControl<DataSourceCountResult>?
    ): DataSourceCountResult? {
        return broker.postByPathAsync(
            "HubData",
            "GetDataSourceDiscriminatorCount",
            parameter,
            DataSourceCountResult::class.java,
            apiControl
        )
    }

    /**
     * Every field starts null and is sent under the capitalised name in its JsonProperty
     * annotation, so renaming a Kotlin property leaves the wire name unchanged.
     */
    class DataSourceCountRequest {
        @JsonProperty("DataSource")
        var dataSource: HubDataSource? = null

        @JsonProperty("LocalCollection")
        var localCollection: String? = null

        @JsonProperty("LocalDiscriminators")
        var localDiscriminators: List<LocalDiscriminator>? = null

        @JsonProperty("PatientContexts")
        var patientContexts: PatientContexts? = null
    }

    class DataSourceCountResult : RemoteCountResult()
}

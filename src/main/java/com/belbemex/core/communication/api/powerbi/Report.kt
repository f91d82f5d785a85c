/*
 * Describes one entry of a ReportListResponse: its name, its dataset, workspace and report GUIDs,
 * a numeric id, and the row-level security and patient redirect flags.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

class Report() {

    @JsonProperty("DatasetGuid")
    var datasetGuid: String? = null

    @JsonProperty("Name")
    var name: String? = null

    @JsonProperty("PatientRedirect")
    var patientRedirect: Boolean? = null

    @JsonProperty("ReportGuid")
    var reportGuid: String? = null

    /**
     * This ReportId is an Int, while BIConfig carries a ReportId as a String.
     */
    @JsonProperty("ReportId")
    var reportId: Int? = null

    @JsonProperty("RowLevelSecurity")
    var rowLevelSecurity: Boolean? = null

    @JsonProperty("WorkspaceGuid")
    var workspaceGuid: String? = null
}

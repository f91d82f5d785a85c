/*
 * Shows a Power BI report. On render it builds a BIConfig from eight model fields and sends a
 * report-details request together with the current patient contexts. The reply's embed token,
 * embed URL and report id are written to the view, which is assumed to handle the embedding.
 */
package com.belbemex.core.controllers.components

import android.os.Bundle
import com.belbemex.core.communication.api.powerbi.BIConfig
import com.belbemex.core.communication.api.powerbi.GetReportDetails
import com.belbemex.core.communication.api.powerbi.ReportDetailsRequest
import com.belbemex.core.models.components.PowerBiComponentModel
import com.belbemex.core.views.components.UIPowerBiComponent
import unnamed.DataComponentView
import unnamed.ServiceLocator
import unnamed.callAsync

/**
 * Representation class for the PowerBi view
 */
class PowerBiComponentController : DataComponentView<PowerBiComponentModel, UIPowerBiComponent>() {

    override fun onRender(data: Bundle?, isRestared: Boolean) {
        super.onRender(data, isRestared)
        // Every field is asserted non-null, so a model missing any of them throws a
        // NullPointerException during render, before any request is sent.
        val config = BIConfig(model.clientId!!,
                model.reportId!!,
                model.username!!,
                model.password!!,
                model.authorityUrl!!,
                model.resourceUrl!!,
                model.apiUrl!!,
                model.stratusBaseUrl!!)

        // The patient contexts from ServiceLocator must already exist when rendering.
        val reportDetailsRequest = ReportDetailsRequest(ServiceLocator.getInstance().patientContexts!!, config)

        // The view's values change only when the reply arrives, and a null embedToken leaves the
        // view with a null token.
        GetReportDetails(reportDetailsRequest).callAsync(activity) { result ->
            view.accessToken = result.embedToken?.token
            view.embeddingUrl = result.embedUrl
            view.reportId = result.id
        }
    }

}

/*
 * Renders a hyperlink component that hides its URL and, when tapped, opens the hub named by the
 * model's hubSchemaId instead of following the link.
 */
package com.belbemex.core.controllers.components

import android.os.Bundle
import com.belbemex.core.models.components.HubLinkComponentModel
import com.belbemex.core.ui.CorePortalBaseActivity
import com.belbemex.core.views.components.UIHyperlink

/**
 * Component controller which handles link to another hub.
 */
class HubLinkComponentController
	: HyperlinkComponentController<HubLinkComponentModel, UIHyperlink>()
{
	override fun onRender(state: Bundle?, force: Boolean)
	{
		super.onRender(state, force)
		// Hide the URL
		this.view.setUrlVisible(false)
		// The model is read when the tap happens, not at render time, and a null hubSchemaId makes
		// the tap do nothing.
		this.view.setOnClickListener {
			val model = this.model
			val schemaID = model.hubSchemaId
			if (schemaID != null) {
				// The cast requires the hosting activity to be a CorePortalBaseActivity; any other
				// activity throws ClassCastException on tap.
				val portalActivity = this.activity as CorePortalBaseActivity
				val settings = this.activity.appSettings

				settings.openHubView(portalActivity, schemaID, false, null)
			}
		}
	}
}

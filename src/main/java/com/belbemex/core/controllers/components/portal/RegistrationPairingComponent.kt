/*
 * Draws nothing itself: on render it starts the registration pairing activity and finishes the
 * current one, so going back does not return to it.
 */
package com.belbemex.core.controllers.components.portal

import android.os.Bundle
import android.view.View
import com.belbemex.core.models.components.RegistrationPairingModel
import com.belbemex.core.ui.portal.pairing.RegPairingActivity
import unnamed.DataComponentView

class RegistrationPairingComponent : DataComponentView<RegistrationPairingModel, View>() {

    override fun onRender(savedInstance: Bundle?, viewedBefore: Boolean) {
        RegPairingActivity.Launcher.start(activity)
        activity.finish()
    }

}

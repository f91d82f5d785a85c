/*
 * Base for each pairing page: an order index, plus lazy access to the host activity and its view
 * model.
 */
package com.belbemex.core.ui.portal.pairing

import androidx.fragment.app.Fragment

abstract class PairingStepFragment : Fragment() {
    abstract val pageIndex: Int

    val pairingActivity by lazy { activity as RegPairingActivity }
    val viewModel by lazy { pairingActivity.viewModel }
}

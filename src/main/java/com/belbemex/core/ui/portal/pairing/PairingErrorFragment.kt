/*
 * Shows the page for when pairing cannot go ahead. Its only button closes the pairing activity.
 */
package com.belbemex.core.ui.portal.pairing


import com.belbemex.core.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

class PairingErrorFragment : PairingStepFragment() {
    /**
     * Coming from the code page (index 0), the difference is -1, so showPage plays the backward
     * animations.
     */
    override val pageIndex: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragmentPairingDisabled, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnExit)!!.setOnClickListener { onExitClicked(it) }
    }

    private fun onExitClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        pairingActivity.finish()
    }
}

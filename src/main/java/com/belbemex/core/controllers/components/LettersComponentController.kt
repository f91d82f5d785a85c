/*
 * Shows a letters fragment inside a frame that fills its parent. When the frame is set it gets an
 * id from DecrementingIdGenerator, and the fragment transaction uses that id as its container. On
 * render, the model and the data source named by the model are stored on an activity-scoped
 * LetterViewModel first, and only then is a new LettersFragment placed into the frame.
 */
package com.belbemex.core.controllers.components

import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.belbemex.core.helpers.ui.DecrementingIdGenerator
import com.belbemex.core.models.components.letterscomponent.LettersModel
import com.belbemex.core.views.base.ZIndexComponentLayout
import unnamed.DataComponentView
import unnamed.LetterViewModel
import unnamed.LettersFragment

/**
 * Representation class for the letters view
 */
class LettersComponentController : DataComponentView<LettersModel, FrameLayout>() {
    /**
     * ViewModelProviders.of(activity) scopes the instance to the activity, so every lookup of
     * LetterViewModel from that activity returns this same object.
     */
    private val viewModel: LetterViewModel by lazy {
        ViewModelProviders.of(activity!!).get(LetterViewModel::class.java)
    }

    override fun setView(value: FrameLayout) {
        super.setView(value)
        // replace(view.id, ...) in onRender needs the frame to have an id, and it is assigned
        // here.
        value.id = DecrementingIdGenerator.getInstance().nextId()
    }

    override fun onRender(data: Bundle?, isRestared: Boolean) {
        super.onRender(data, isRestared)
        viewModel.model = model
        viewModel.dataSource = manager.rootContainer.findByDataSourceName(model.metaDataApiFeed)
        val fragment = LettersFragment()
        // Each render puts a new LettersFragment in the frame in place of any fragment that is
        // already there.
        activity.supportFragmentManager.beginTransaction().replace(view.id, fragment).commit()
    }

    override fun createLayoutParams(): ZIndexComponentLayout.LayoutParams = super.createLayoutParams().apply {
        width = ZIndexComponentLayout.LayoutParams.MATCH_PARENT
        height = ZIndexComponentLayout.LayoutParams.MATCH_PARENT
    }
}

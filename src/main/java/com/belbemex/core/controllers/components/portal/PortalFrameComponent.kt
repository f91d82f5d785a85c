/*
 * Hosts a RegistrationFragment inside a full-size FrameLayout. The frame gets a generated id when
 * the view is set, and each render swaps a new fragment carrying the model's title into that
 * container.
 */
package com.belbemex.core.controllers.components.portal

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.belbemex.core.helpers.ui.DecrementingIdGenerator
import com.belbemex.core.models.base.ComponentData
import com.belbemex.core.views.base.ZIndexComponentLayout
import unnamed.DataComponentView
import unnamed.RegistrationFragment

class PortalFrameComponent : DataComponentView<ComponentData, FrameLayout>() {

    override fun setView(view: FrameLayout) {
        super.setView(view)
        // setView must run before onRender, because the fragment transaction there finds its
        // container by this id.
        view.id = DecrementingIdGenerator.getInstance().nextId()
    }

    override fun onRender(savedInstance: Bundle?, viewedBefore: Boolean) {
        super.onRender(savedInstance, viewedBefore)

        val args = Bundle()
        args.putString("Title", model.title)

        val fragment: Fragment = RegistrationFragment().apply {
            arguments = args
        }
        // replace rather than add means a repeat render swaps out the earlier fragment instead of
        // stacking a second one.
        activity.supportFragmentManager.beginTransaction().replace(view.id, fragment).commit()
    }

    override fun createLayoutParams(): ZIndexComponentLayout.LayoutParams {
        val params = super.createLayoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }
}

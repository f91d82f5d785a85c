/*
 * Shows the ordering screen by adding the main fragment to this component's own view. It waits
 * until that view is attached to a window before adding the fragment, and passes the component's
 * model to the fragment.
 */
package com.belbemex.core.medwayordering.component

import android.os.Bundle
import android.view.View

import com.belbemex.core.medwayordering.ui.MedwayOrderingMainFragment

import unnamed.DataComponentView

class MedwayOrderingComponentScreen : DataComponentView<MedwayOrderingComponentModel, UIMedwayOrderingComponent>() {

    override fun onRender(outState: Bundle?, isRestored: Boolean) {
        super.onRender(outState, isRestored)

        // The fragment container needs to be attached before the fragment can be added to it
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removing the listener first means a later re-attach of the same view cannot add
                // a second fragment.
                view.removeOnAttachStateChangeListener(this)

                // The view's id serves as the fragment container id, so it must be set before this
                // point.
                activity.supportFragmentManager.beginTransaction()
                    .add(view.id, MedwayOrderingMainFragment.newInstance(model))
                    .commit()
            }

            // There is nothing to undo on detach.
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

}

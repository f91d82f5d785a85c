/*
 * Styles the login header from the values in AppConfiguration: the button colour, the vertical
 * placement of the scroll view and background image, the colour of the provider logo bar, and the
 * logo gravity and margins. It also toggles the visibility of the background and the logo. Every
 * lookup uses !!, so a missing view id throws.
 */
package com.belbemex.core.helpers.ui


import com.belbemex.core.R
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.helpers.ValueParser
import unnamed.toPixelsInt

class HeaderLayoutStyler(private val rootView: View) {
    fun applyStyle() {
        // The listener returns true for every event, so drags on this scroll view never reach its
        // own scrolling.
        rootView.findViewById<ScrollView>(R.id.svLogin)!!.setOnTouchListener { v, me ->
            //consume touches
            true
        }
        //styling
        val appConfig = AppConfiguration.getInstance()

        // A colour of 0 counts as not configured, and the button keeps its layout background.
        if (appConfig.loginButtonBackgroundColour != 0) {
            rootView.findViewById<Button>(R.id.btnLogin)!!.setBackgroundColor(
                appConfig.loginButtonBackgroundColour
            )
        }
        val scroll = rootView.findViewById<ScrollView>(R.id.svLogin)!!
        // Both casts assume the views sit directly inside a FrameLayout, and any other parent
        // throws ClassCastException.
        val scrollPosition = scroll.layoutParams as FrameLayout.LayoutParams
        val logo = rootView.findViewById<ImageView>(R.id.ivBackground)!!
        val logoPosition = logo.layoutParams as FrameLayout.LayoutParams
        // Only the string "1" anchors both views to the bottom, while any other value, null
        // included, anchors them to the top.
        if (appConfig.loginBackgroundPosition == "1") {
            scrollPosition.gravity = Gravity.BOTTOM
            logoPosition.gravity = Gravity.BOTTOM
        } else {
            scrollPosition.gravity = Gravity.TOP
            logoPosition.gravity = Gravity.TOP
        }
        // Setting the params again makes the views re-run layout with the changed gravity.
        rootView.findViewById<ScrollView>(R.id.svLogin)!!.layoutParams = scrollPosition
        rootView.findViewById<ImageView>(R.id.ivBackground)!!.layoutParams = logoPosition

        // An unparseable or missing colour leaves the bar's existing background as it is.
        ValueParser.parseColorOrNull(appConfig.providerLogoBarColour)?.let { parsedColor ->
            rootView.findViewById<LinearLayout>(R.id.llProviderLogoBar)!!.setBackgroundColor(parsedColor)
        }
        val loginScreenLogoView = rootView.findViewById<ImageView>(R.id.ivLogo)!!
        val logoViewLayoutParams = loginScreenLogoView.layoutParams as FrameLayout.LayoutParams
        // Position 1 is left, 2 is centre and 3 is right, all at the top, and any other value
        // centres the logo on both axes.
        logoViewLayoutParams.gravity = when (appConfig.loginScreenLogoPosition) {
            1 -> Gravity.LEFT or Gravity.TOP
            2 -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
            3 -> Gravity.RIGHT or Gravity.TOP
            else -> Gravity.CENTER
        }
        logoViewLayoutParams.leftMargin = appConfig.loginScreenLogoLeftMargin.toPixelsInt()
        logoViewLayoutParams.rightMargin = appConfig.loginScreenLogoRightMargin.toPixelsInt()
        logoViewLayoutParams.topMargin = appConfig.loginScreenLogoTopMargin.toPixelsInt()
        logoViewLayoutParams.bottomMargin = appConfig.loginScreenLogoBottomMargin.toPixelsInt()
        loginScreenLogoView.layoutParams = logoViewLayoutParams
    }

    /**
     * GONE also removes the space the view took in the layout, not just its drawing.
     */
    fun setBackgroundVisible(visible: Boolean) {
        rootView.findViewById<FrameLayout>(R.id.flBackgroundBase)!!.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setLogoVisible(visible: Boolean) {
        rootView.findViewById<ImageView>(R.id.ivLogo)!!.visibility =
            if (visible) View.VISIBLE else View.GONE
    }
}

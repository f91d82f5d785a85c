/*
 * Shows a hub screen as a sized dialog window instead of full screen. bindViews sizes and places
 * the window from the screen size minus a margin resource, then refreshes the menu so
 * onPrepareOptionsMenu leaves one action showing, chosen by message-hub mode. In message-hub mode,
 * back presses and outside touches cannot dismiss the dialog. Companion state is shared by all
 * instances: a flag marks a live instance, and a Runnable runs once on destroy.
 */
package com.belbemex.core.ui


import com.belbemex.core.R
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import com.belbemex.core.helpers.ui.ViewUtils
import unnamed.toPixelsInt

open class CoreDetailModalActivity: BelbemexHubActivity() {
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0



    private var dialogLayout = true

    override fun isInlineHub(): Boolean {
        return dialogLayout
    }


    /**
     * While in message-hub mode the back press is swallowed, so only the NEXT action can move on.
     */
    override fun onBackPressed() {
        if (super.isMessageHub()) {
            return
        }
        super.onBackPressed()
    }


    override fun bindViews() {
        super.bindViews()
        // The resource value is converted with toPixelsInt before use, e.g. a margin giving 48 px
        // on a 1080x1920 portrait screen yields a centered 1032x1872 window.
        val margin: Int
        if (isLandScape) {
            margin = resources.getInteger(R.integer.MODAL_MARGIN_LANDSCAPE)
        } else {
            margin = resources.getInteger(R.integer.MODAL_MARGIN_PORTRAIT)
        }

        val layoutParams: WindowManager.LayoutParams = window.attributes
        val size = ViewUtils.getScreenSize(this)

        screenHeight = size.y;
        screenWidth = size.x;
        if (isLandScape) {
            layoutParams.gravity = android.view.Gravity.TOP
            layoutParams.height = screenHeight;
            layoutParams.width = screenWidth;
            // Landscape keeps the full screen size and, with TOP gravity, shifts the window up by
            // the margin instead of shrinking it.
            layoutParams.y = -margin.toPixelsInt(); //align to top
        } else {
            screenHeight -= margin.toPixelsInt();
            screenWidth = screenWidth - margin.toPixelsInt();

            layoutParams.gravity = android.view.Gravity.CENTER
            layoutParams.height = screenHeight;
            layoutParams.width = screenWidth;
        }
        window.setBackgroundDrawableResource(R.color.MODAL_BACKGROUND)
        window.attributes = layoutParams
        window.setLayout(layoutParams.width, layoutParams.height);
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again with the updated mode.
        hasDraft = super.isMessageHub()
        invalidateOptionsMenu()
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before super.onCreate creates the content view.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        // Any callback set before this point is dropped, so setDestroyCallback only takes effect
        // once the activity has been created.
        destroyCallback = null
        sActive = true
        super.onCreate(savedInstanceState)
        if (super.isMessageHub()) {
            setFinishOnTouchOutside(false)
        }
    }

    override fun onDestroy() {
        sActive = false
        destroyCallback?.run()
        destroyCallback = null
        super.onDestroy()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            for (i in 0..< menu.size()) {
                if(isMessageHub()) {

                    // In message-hub mode NEXT is the only item shown and enabled, pinned to the
                    // action bar with its text.
                    menu.getItem(i).isVisible= menu.getItem(i).itemId==R.id.NEXT
                    menu.getItem(i).isEnabled= menu.getItem(i).itemId==R.id.NEXT
                    if(menu.getItem(i).itemId == R.id.NEXT)
                        menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

                } else {
                    menu.getItem(i).isVisible = menu.getItem(i).itemId == R.id.OK
                    // EDIT stays enabled but hidden, so only OK appears.
                    menu.getItem(i).isEnabled =
                        menu.getItem(i).itemId == R.id.OK || menu.getItem(i).itemId == R.id.EDIT
                    if (menu.getItem(i).itemId == R.id.OK)
                        menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

                }
            }

        }

        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        private var destroyCallback: Runnable? = null

        /**
         * Whether a modal detail activity is currently alive
         * (set in onCreate, cleared in onDestroy).
         * */
        private var sActive = false

        @JvmStatic
        val isActive: Boolean
            get() = sActive


        /**
         * Sets a callback that is run once when the activity is destroyed.
         * The callback is cleared when the activity is created and after it has run.
         */
        @JvmStatic
        fun setDestroyCallback(onDestroyCallback: Runnable?) {
            destroyCallback = onDestroyCallback
        }
    }
}

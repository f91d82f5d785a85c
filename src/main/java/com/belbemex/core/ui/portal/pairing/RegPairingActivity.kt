/*
 * Runs the pairing flow by swapping step fragments into one container. The view model's
 * pairingStep picks the page. Step 0 is the code page and 1 the detail page. Step 2 clears the
 * comms cache and then shows the finish page. Step -2 resets and returns to the launch page, and
 * -1 shows the error page. showPage picks animations by comparing page indexes and marks the new
 * fragment as primary. The duplicate check, toolbar styling and back handling all read that
 * primary fragment. Back and the toolbar button confirm before leaving on step 1.
 */
package com.belbemex.core.ui.portal.pairing


import com.belbemex.corex.helpers.logException
import com.belbemex.core.R
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belbemex.core.communication.CachingCommsBroker
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.views.DotsIndicator
import unnamed.PairingViewModel
import unnamed.toPixelsFloat

class RegPairingActivity : CoreBaseActivity() {
    companion object Launcher {
        fun start(from: Context) {
            val intent = Intent(from, RegPairingActivity::class.java)
            // NO_HISTORY means the activity is not kept in the task once the user navigates away.
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            from.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity, so every step fragment reaching it through pairingActivity shares
     * one instance.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(PairingViewModel::class.java)
    }

    private fun showPage(fragment: PairingStepFragment, replace: Boolean) {
        // Skips when the primary fragment's class is the same as, or a supertype of, the new
        // fragment's class. Requesting the page already showing is therefore a no-op.
        if (supportFragmentManager.primaryNavigationFragment?.javaClass?.isAssignableFrom(fragment.javaClass) == true) {
            // Ignore if to same fragment
            return
        }
        val trans = supportFragmentManager.beginTransaction()
        // Only the code page passes true, so Back from it pops to the page it replaced.
        if (replace)
            trans.addToBackStack(null)

        val index = fragment.pageIndex
        // With no primary step page, this falls back to -2. A first page of index 0 then gives a
        // difference of 2 and plays forward.
        val lastIndex = (supportFragmentManager.primaryNavigationFragment as? PairingStepFragment)?.pageIndex ?: -2
        val diff = index - lastIndex
        if (diff > 0) {
            // The last two animations play when this transaction is popped, so a forward push
            // reverses on Back.
            trans.setCustomAnimations(R.anim.enterForward,
                    R.anim.exitForward,
                    R.anim.enterBackward,
                    R.anim.exitBackward)
        } else if (diff < 0) {
            trans.setCustomAnimations(R.anim.enterBackward,
                    R.anim.exitBackward,
                    R.anim.enterForward,
                    R.anim.exitForward)
        } else {
            trans.setCustomAnimations(R.anim.enterSame,
                    R.anim.exitSame,
                    R.anim.enterSame,
                    R.anim.exitSame)
        }
        trans.replace(R.id.flContent, fragment)
        trans.setPrimaryNavigationFragment(fragment)
        trans.commit()
        // Update toolbar
        findViewById<FrameLayout>(R.id.flContent)!!.postDelayed({ updateToolbarForCurrent() }, 500)
    }

    private fun showErrorPage() {
        showPage(PairingErrorFragment(), false)
    }

    private fun showCodePage() {
        showPage(PairingCodeFragment(), true)
    }

    private fun showStepOnePage() {
        showPage(PairingDetailFragment(), false)
    }

    private fun showStepTwoPage() {
        showPage(PairingFinishFragment(), false)
    }

    private fun showDonePage() {
        showPage(PairingLaunchFragment(), false)
    }

    override fun initAppBar() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activityRegPairing)
        // Update status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.statusBar)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        findViewById<DotsIndicator>(R.id.vDots)!!.apply {
            pageCount = 3
            setAccumulative(true)
        }
        // The launch page shows first. The pairingStep observer then receives the current step and
        // swaps in the matching page.
        showDonePage()
        styleBasicToolbar()
        supportFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
        findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener { onNavigationClicked(it) }
        viewModel.pairingStep.observe(this) { onStateChanged(it) }
    }

    private fun onBackStackChanged() {
        updateToolbarForCurrent()
    }

    private fun onNavigationClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        if (viewModel.pairingStep.getValue() == 1) {
            confirmExit()
        } else {
            finish()
        }
    }

    /**
     * A null step, or one not listed here, leaves the current page in place.
     */
    private fun onStateChanged(state: Int?) {
        when (state) {
            0 -> {
                showCodePage()
            }
            1 -> {
                showStepOnePage()
            }
            2 -> {
                // These two calls run before the finish page is shown.
                CachingCommsBroker.clearCache()
                markRecreatedInstances()
                showStepTwoPage()
            }
            -2 -> {
                // Resets the view model before showing the launch page.
                viewModel.reset()
                showDonePage()
            }
            -1 -> {
                showErrorPage()
            }
        }
    }

    /**
     * Continue just closes the dialog and keeps the current page.
     */
    private fun confirmExit() {
        AlertDialog.Builder(this).setTitle("Confirm Exit")
                .setMessage("Your account has not been paired yet. Do you want to leave now?")
                .setPositiveButton("Leave", { dialog, which -> leaveActivity(dialog, which) })
                .setNegativeButton("Continue", null).show()
    }

    private fun leaveActivity(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        // This closes the activity directly. Going through the override would reopen this
        // dialog while the step is still 1.
        finish()
    }

    /**
     * Used for the finish page: no navigation icon, white dots on the third position.
     */
    private fun styleCompletedToolbar() {
        findViewById<Toolbar>(R.id.toolbar)!!.setBackgroundColor(resources.getColor(R.color.pairingBackground))
        findViewById<Toolbar>(R.id.toolbar)!!.setNavigationIcon(null)
        findViewById<Toolbar>(R.id.toolbar)!!.setTitle("")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppBarLayout>(R.id.appBar)!!.elevation = 4.toPixelsFloat()
        }
        findViewById<DotsIndicator>(R.id.vDots)!!.apply {
            setDotColour(Color.WHITE)
            setSelectedPage(2)
            visibility = View.VISIBLE
        }
    }

    /**
     * Used for the launch page: no elevation and hidden dots.
     */
    private fun styleBasicToolbar() {
        findViewById<Toolbar>(R.id.toolbar)!!.setBackgroundColor(resources.getColor(R.color.pairingBackground))
        findViewById<Toolbar>(R.id.toolbar)!!.setNavigationIcon(R.drawable.icNavOnColour)
        findViewById<Toolbar>(R.id.toolbar)!!.setTitle("")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppBarLayout>(R.id.appBar)!!.elevation = 0.0f
        }
        findViewById<DotsIndicator>(R.id.vDots)!!.apply {
            visibility = View.GONE
        }
    }

    private fun styleStepToolbar(index: Int) {
        findViewById<Toolbar>(R.id.toolbar)!!.setBackgroundColor(Color.WHITE)
        findViewById<Toolbar>(R.id.toolbar)!!.setNavigationIcon(R.drawable.icNavOnWhite)
        findViewById<Toolbar>(R.id.toolbar)!!.setTitle("")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppBarLayout>(R.id.appBar)!!.elevation = 4.toPixelsFloat()
        }
        findViewById<DotsIndicator>(R.id.vDots)!!.apply {
            setDotColour(resources.getColor(R.color.accent))
            setSelectedPage(index)
            visibility = View.VISIBLE
        }
    }

    private fun updateToolbarForCurrent() {
        // Does nothing when the primary fragment is not a step page. The error page reuses the
        // code page's style.
        val fragment = supportFragmentManager.primaryNavigationFragment as? PairingStepFragment ?: return
        if (fragment is PairingLaunchFragment) {
            styleBasicToolbar()
        } else if (fragment is PairingCodeFragment) {
            styleStepToolbar(0)
        } else if (fragment is PairingDetailFragment) {
            styleStepToolbar(1)
        } else if (fragment is PairingFinishFragment) {
            styleCompletedToolbar()
        } else if (fragment is PairingErrorFragment) {
            styleStepToolbar(0)
        }
    }

    /**
     * Public so fragments can open it. It has the same half-screen sizing as the help sheet.
     */
    fun showInfoSheet() {
        val sheet = BottomSheetDialog(this)
        val sheetView = sheet.layoutInflater.inflate(R.layout.sheetPairingInfo, null)
        sheet.setContentView(sheetView)
        // Size the sheet by half of the screen height
        try {
            BottomSheetBehavior.from((sheetView.parent) as View).setPeekHeight(ViewUtils.getScreenSize(this).y / 2)
        } catch (ex: Exception) {
            sheet.logException(ex)
        }

        sheet.show()
    }

    override fun onBackPressed() {
        // Step 1 asks first, while steps 2 and -1 close at once. Other steps use default Back,
        // which can pop the code page.
        val state = viewModel.pairingStep.getValue()
        when (state) {
            1 -> {
                confirmExit()
                return
            }
            2, -1 -> {
                finish()
                return
            }
        }
        super.onBackPressed()
    }
}

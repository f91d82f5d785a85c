/*
 * Shows an imported image full-screen in a dialog, tied to the import view model found through the
 * "parameterId" argument. When the inflated root view attaches to the window, it wires the
 * buttons, fills the title and help text, loads the bitmap on a thread pool if the surface has
 * none, and starts observing the friendly name and import state. Detaching removes those
 * observers. Any state other than DOWNLOADED closes the dialog, and so does a failed load, which
 * first sets DOWNLOAD_FAILED. The title and action bars hide when the user starts touching the
 * image and reappear on a single tap or after loading.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.belbemex.core.R
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.controllers.components.editable.imageimport.ImageImportComponentController.ImageImportState
import com.belbemex.core.controllers.components.editable.imageimport.ImageImportComponentController.ImageImportViewModel
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.helpers.threading.DelayedTask
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.views.ImageSurfaceView
import kotlin.math.roundToInt

class ImageViewerDialogFragment : DialogFragment(),
        View.OnClickListener,
        View.OnAttachStateChangeListener,
        ImageSurfaceView.ImageSurfaceListener {
    /**
     * Set in onAttach, and every lazy property below reads it, so none of them may be touched
     * before the fragment is attached.
     */
    private lateinit var owner: CoreBaseActivity

    /**
     * Read once from the arguments that show() puts in; the !! throws if the fragment was created
     * without them.
     */
    private val parameterId: String by lazy {
        requireArguments().getString("parameterId")!!
    }

    /**
     * Resolved on first use from owner and parameterId, then cached, so this fragment keeps
     * working with the same instance.
     */
    private val controller: ImageImportViewModel by lazy {
        ImageImportComponentController.obtainViewModel(owner, parameterId)
    }

    private val fileManager: ImageServerFileManager by lazy {
        ImageServerFileManager(owner)
    }

    /**
     * Handle of the pending auto-hide. It is cancelled and cleared before a new one is scheduled,
     * in hideControls and on dismiss, so at most one is pending.
     */
    private var pendingHideTask: DelayedTask? = null

    /**
     * Observers are kept as fields so onViewDetachedFromWindow can remove the exact instances it
     * registered.
     */
    private val parameterObserver = Observer<String?> { s -> onParameterValueChanged(s) }

    private val stateObserver = Observer<ImageImportState> { state -> onStateChanged(state) }

    /**
     * The passed value is ignored; updateViews reads the current name from the controller itself.
     */
    private fun onParameterValueChanged(s: String?) {
        updateViews()
    }

    /**
     * Only DOWNLOADED keeps the dialog open; any other value, including null, dismisses it.
     */
    private fun onStateChanged(state: ImageImportState?) {
        when (state) {
            ImageImportState.DOWNLOADED -> {

            }
            else -> {
                dismiss()
            }
        }
    }

    private fun updateViews() {
        // INVISIBLE rather than GONE, so the help text still takes its space for patients.
        requireView().findViewById<TextView>(R.id.ImageViewer_Help).visibility = when (CoreApplication.getInstance().userRole) {
            CoreApplication.UserRole.PATIENT -> View.INVISIBLE
            else -> View.VISIBLE
        }
        // The friendly name wins unless it is null or blank; for example " " falls back to
        // fileName.
        requireView().findViewById<TextView>(R.id.ImageViewer_Title).text = when {
            controller.fileFriendlyName.value.isNullOrBlank().not() -> controller.fileFriendlyName.value
            else -> controller.fileName.value
        }

        requireView().findViewById<ImageSurfaceView>(R.id.ImageViewer_ImageSurface).let {
            // The first call starts the load; later calls, such as name changes, only redraw the
            // bitmap already set.
            if (it.bitmap == null) {
                loadBitmap()
            } else {
                it.drawFrame()
            }

        }

    }

    /**
     * The anonymous task keeps a reference to this fragment for as long as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private fun loadBitmap() {
        object : BaseAsyncTask<Unit, Unit, Bitmap?>(activity) {

            override fun onPreExecute() {
                super.onPreExecute()
                requireView().findViewById<ImageView>(R.id.ImageViewer_Progress).visibility = View.VISIBLE
            }

            override fun doInBackgroundImpl(vararg params: Unit?): Bitmap? {
                // The longer screen side doubled bounds both dimensions; a 1080x2340 screen gives
                // 4680 for width and height.
                val screenSize = ViewUtils.getScreenSize(owner).let { maxOf(it.x, it.y) } * 2
                return fileManager.loadScaledBitmap(controller, screenSize, screenSize)
            }

            /**
             * Runs on the main thread. A null bitmap counts as a failed download. The later
             * lookups use view?. because the view may be gone by the time the load ends.
             */
            override fun onPostExecute(bitmap: Bitmap?) {
                super.onPostExecute(bitmap)
                if (bitmap == null) {
                    controller.state.value = ImageImportState.DOWNLOAD_FAILED
                    dismiss()
                    return
                }
                this@ImageViewerDialogFragment.view?.findViewById<ImageView>(R.id.ImageViewer_Progress)?.visibility = View.GONE
                this@ImageViewerDialogFragment.view?.findViewById<ImageSurfaceView>(R.id.ImageViewer_ImageSurface)?.bitmap = bitmap
                this@ImageViewerDialogFragment.view?.findViewById<ImageSurfaceView>(R.id.ImageViewer_ImageSurface)?.drawFrame()

                // A zero delay only shows the bars and starts no hide timer.
                scheduleHide(0)
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Runs each time the root view attaches. uploadEnabled is read only here, so the update and
     * delete buttons get listeners only when it is true at this moment.
     */
    override fun onViewAttachedToWindow(v: View) {
        if(controller.uploadEnabled.value == true) {
            requireView().findViewById<ImageButton>(R.id.ImageViewer_UpdateBtn).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.ImageViewer_DeleteBtn).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.ImageViewer_DeleteBtn).setOnClickListener(this)
            requireView().findViewById<ImageButton>(R.id.ImageViewer_UpdateBtn).setOnClickListener(this)
        }else{
            requireView().findViewById<ImageButton>(R.id.ImageViewer_UpdateBtn).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.ImageViewer_DeleteBtn).visibility = View.GONE
        }

        requireView().findViewById<ImageButton>(R.id.ImageViewer_CloseBtn).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.ImageViewer_ZoomInBtn).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.ImageViewer_ZoomOutBtn).setOnClickListener(this)

        requireView().findViewById<ImageSurfaceView>(R.id.ImageViewer_ImageSurface).eventListener = this
        updateViews()
        // The observers are bound to the activity's lifecycle, not the fragment's, so the removal
        // on detach is what stops the callbacks.
        controller.fileFriendlyName.observe(owner, parameterObserver)
        controller.state.observe(owner, stateObserver)
    }

    override fun onViewDetachedFromWindow(v: View) {
        controller.fileFriendlyName.removeObserver(parameterObserver)
        controller.state.removeObserver(stateObserver)
    }

    /**
     * Uses requireView, so it must only run while the view exists; it also drops any pending
     * timer, so the bars stay hidden.
     */
    private fun hideControls() {
        requireView().findViewById<LinearLayout>(R.id.ImageViewer_TitleLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ImageViewer_ActionsLayout).visibility = View.GONE
        pendingHideTask?.cancel(true)
        pendingHideTask = null
    }

    // Shows the title and action bars; hides them again after delayMillis when it is positive.
    private fun scheduleHide(delayMillis: Long) {
        // Cancel first, so an older timer cannot hide the bars that are shown below.
        pendingHideTask?.cancel(true)
        pendingHideTask = null

        view?.findViewById<LinearLayout>(R.id.ImageViewer_TitleLayout)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ImageViewer_ActionsLayout)?.visibility = View.VISIBLE

        // Zero or a negative delay leaves the bars visible with no timer.
        if (delayMillis > 0) {
            pendingHideTask = DelayedTask.schedule(delayMillis) { onHideTimeout() }
        }
    }

    private fun onHideTimeout() {
        // Clears the handle before touching views; view?. covers a timer that fires after the view
        // is destroyed.
        pendingHideTask = null
        view?.findViewById<LinearLayout>(R.id.ImageViewer_TitleLayout)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ImageViewer_ActionsLayout)?.visibility = View.GONE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Full-screen, title-less theme on the host activity.
        return Dialog(owner, android.R.style.Theme_NoTitleBar_Fullscreen)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity is not a CoreBaseActivity.
        owner = activity as CoreBaseActivity
    }

    override fun onClick(v: View) {
        // Matches the clicked view against fresh lookups; zoom in goes to actual size and zoom out
        // fits the image to the surface.
        when {
            v == requireView().findViewById<ImageButton>(R.id.ImageViewer_CloseBtn) -> {
                dismiss()
            }
            v == requireView().findViewById<ImageButton>(R.id.ImageViewer_DeleteBtn) -> {
                showDeleteConfirm()
            }
            v == requireView().findViewById<ImageButton>(R.id.ImageViewer_UpdateBtn) -> {
                launchImageSelection()
            }
            v == requireView().findViewById<ImageButton>(R.id.ImageViewer_ZoomInBtn) -> {
                requireView().findViewById<ImageSurfaceView>(R.id.ImageViewer_ImageSurface).zoomToActual()
            }
            v == requireView().findViewById<ImageButton>(R.id.ImageViewer_ZoomOutBtn) -> {
                requireView().findViewById<ImageSurfaceView>(R.id.ImageViewer_ImageSurface).zoomToFit()
            }
            else -> Unit
        }
    }

    private fun launchImageSelection() {
        // Clears both values so results from an earlier pick do not stay in the view model while
        // the selection dialog runs.
        controller.imagePath.value = null
        controller.imageUri.value = null
        ImageSelectionDialogFragment.show(owner, parameterId)
    }

    private fun showDeleteConfirm() {
        // The positive button routes to onDeleteConfirmed; the negative one just closes the alert.
        AlertDialog.Builder(owner)
                .setTitle(R.string.action_confirm)
                .setMessage("Do you want to delete this image?")
                .setPositiveButton(R.string.dialog_positive, this::onDeleteConfirmed)
                .setNegativeButton(R.string.dialog_negative, null).show()
    }

    private fun onDeleteConfirmed(di: DialogInterface?, p: Int) {
        // Hands deletion to the controller through its state, then closes the viewer.
        controller.state.value = ImageImportState.START_DELETE
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The attach listener on the root drives setup and teardown in onViewAttachedToWindow and
        // onViewDetachedFromWindow.
        return inflater.inflate(R.layout.image_preview_dialog, container, false).also { view ->
            view.addOnAttachStateChangeListener(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops a pending hide from running against a closed dialog.
        pendingHideTask?.cancel(true)
        pendingHideTask = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Only the parameterId travels in the arguments; the fragment is shown with no tag.
         */
        fun show(activity: CoreBaseActivity, imageImportComponentController: ImageImportComponentController) {
            ImageViewerDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("parameterId", imageImportComponentController.parameterId)
                }
            }.show(activity.supportFragmentManager, null)
        }
    }

    override fun onInteractionStart() {
        // Any touch interaction hides the bars at once and drops a pending hide.
        hideControls()
    }

    override fun onSingleTap() {
        // A tap brings the bars back with no timer, so they stay until the next interaction.
        scheduleHide(0)
    }

    @SuppressLint("SetTextI18n")
    override fun onScaleChanged(zoom: Float) {
        // Zoom 1.5 shows "150%", and 0.333 rounds to "33%".
        val percent = (zoom * 100).roundToInt()
        requireView().findViewById<TextView>(R.id.ImageViewer_ZoomLevel).text = "$percent%"
    }

}

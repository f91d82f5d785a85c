/*
 * Lets the user pick an image, preview it with a crop region, name it and pass the choice to a
 * shared ImageImportComponentController view model for upload. show() stores the parameter id in
 * the arguments, and onAttach copies the controller's current path, URI and friendly name into
 * local fields. onViewAttachedToWindow wires the buttons and calls refreshUi, which sets texts and
 * button states from the controller state. When a path is present, refreshUi waits for layout
 * before loadBitmap decodes the image off the main thread. Views are looked up through a cache
 * that is emptied in onDestroyView.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belbemex.core.R
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.controllers.components.editable.imageimport.ImageImportComponentController.ImageImportState
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.helpers.ui.BitmapLoader
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.views.ImageSurfaceView
import java.io.File
import kotlin.text.substringAfterLast
import kotlin.text.substringBeforeLast

class ImageSelectionDialogFragment : DialogFragment(), View.OnClickListener,
    View.OnAttachStateChangeListener {

    companion object {
        /**
         * The id goes under "parameterId", the key the lazy controller reads back; the dialog is
         * shown without a fragment tag.
         */
        fun show(activity: CoreBaseActivity, parameterId: String) {
            val imageSelectionFragment = ImageSelectionDialogFragment()
            val args = Bundle()
            args.putString("parameterId", parameterId)
            imageSelectionFragment.arguments = args
            imageSelectionFragment.show(activity.supportFragmentManager,null)
        }
    }


    private val viewCache = mutableMapOf<Int, View>()
    private lateinit var ownerActivity: CoreBaseActivity
    /**
     * Resolved on first access through ownerActivity, so it must not be read before onAttach
     * assigns that field; a missing "parameterId" argument throws through the !!.
     */
    val controller by lazy {
        ImageImportComponentController.obtainViewModel(
            ownerActivity,
            requireArguments().getString("parameterId")!!
        )
    }

    /**
     * Working copies of the selection: they reach the controller only when the upload button is
     * pressed, so closing the dialog discards a new pick.
     */
    private var imagePath: String? = null
    private var imageUri: Uri? = null
    private var imageName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_image_selection, container, false)
        // Buttons are wired on window attach rather than here because findViewCached reads the
        // fragment's view, which is only set after onCreateView returns.
        v.addOnAttachStateChangeListener(this)
        return v
    }

    override fun onViewAttachedToWindow(v: View) {
        (findViewCached(R.id.btnSelectImage) as Button).setOnClickListener(this)
        (findViewCached(R.id.btnUploadImage) as Button).setOnClickListener(this)
        (findViewCached(R.id.btnClose) as ImageButton).setOnClickListener(this)

        refreshUi()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    private fun refreshUi(){
        (findViewCached(R.id.txtFacilitatorWarn) as TextView).visibility = if (CoreApplication.getInstance().userRole == CoreApplication.UserRole.PATIENT)
            View.GONE
        else
            View.VISIBLE
        (findViewCached(R.id.txtPath) as TextView).text = imagePath
        (findViewCached(R.id.edtImageName) as EditText).setText(imageName)
        if(imagePath != null){
            (findViewCached(R.id.imageContainer) as FrameLayout).visibility = View.VISIBLE
            // Decode the image only once the surface has a measured size
            (findViewCached(R.id.imageSurface) as ImageSurfaceView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    val imageSurface = findViewCached(R.id.imageSurface) as ImageSurfaceView
                    if(imageSurface.height > 0) {
                        // Removing the listener before loading stops later layout passes from
                        // starting another decode.
                        imageSurface.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        loadBitmap(imagePath,imageUri)
                    }
                }
            })
        } else {
            (findViewCached(R.id.imageContainer) as FrameLayout).visibility = View.GONE
        }
        // A null state matches no branch and falls to else, leaving the buttons as the layout
        // defines them.
        when (controller.state.value) {
            ImageImportState.NO_IMAGE,
            ImageImportState.UPLOAD_FAILED,
            ImageImportState.IMG_SELECTED -> {
                (findViewCached(R.id.btnSelectImage) as Button).isEnabled = true
                (findViewCached(R.id.edtImageName) as EditText).isEnabled = true
                (findViewCached(R.id.btnUploadImage) as Button).isEnabled = true
            }
            ImageImportState.UPLOADED,
            ImageImportState.SERVER_IMAGE_EXIST,
            ImageImportState.DOWNLOADED,
            ImageImportState.DOWNLOAD_FAILED,
            ImageImportState.DOWNLOADING -> {
                (findViewCached(R.id.btnSelectImage) as Button).isEnabled = true
                (findViewCached(R.id.edtImageName) as EditText).isEnabled = true

                val uploadButton = findViewCached(R.id.btnUploadImage) as Button
                uploadButton.isEnabled = true
                // Without a newly picked local path the button reads "Update", and onClick then
                // only saves the typed name; with a path it reads "Upload".
                uploadButton.text = if(imagePath == null) "Update" else "Upload"
            }
            ImageImportState.START_DELETE -> {
                (findViewCached(R.id.btnSelectImage) as Button).isEnabled = true
                (findViewCached(R.id.edtImageName) as EditText).isEnabled = true
                (findViewCached(R.id.btnUploadImage) as Button).isEnabled = true
            }
            ImageImportState.START_UPLOAD,
            ImageImportState.UPLOADING -> {
                // An upload already in progress cannot be edited here, so the dialog closes
                // itself.
                dismiss()
                LogUtil.error(this, "not supported")
            }
            else -> {
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        ownerActivity = activity as CoreBaseActivity
        imagePath = controller.imagePath.value
        imageUri = controller.imageUri.value
        // An empty friendly name counts as missing, so the name falls back to the file name
        // without its last extension, e.g. "/sdcard/DCIM/photo.final.jpg" gives "photo.final"; a
        // name with no dot is kept whole.
        imageName = controller.fileFriendlyName.value?.ifEmpty { null } ?: imagePath?.substringAfterLast(
            File.separator
        )?.substringBeforeLast(".")
    }

    /**
     * Views are compared against the cached lookups, so a view that cannot be found matches no
     * branch.
     */
    override fun onClick(v: View) {
        when(v){
            findViewCached(R.id.btnClose) ->
                 dismiss()
            findViewCached(R.id.btnSelectImage) ->
                ImagePicker.showImageSourceDialog(ownerActivity){ path, uri, _ ->
                    setImageSource(path, uri)
                }
            findViewCached(R.id.btnUploadImage) ->{
                // No new image is picked, so only the name is saved and uploadFinished is raised;
                // state is left unchanged.
                if(imagePath == null){
                    controller.fileFriendlyName.value = (findViewCached(R.id.edtImageName) as EditText).text.toString()
                    controller.uploadFinished.value = true
                }else {
                    // The state is written last, so anything reacting to START_UPLOAD finds the
                    // path, URI, crop and names already set.
                    controller.imagePath.value = imagePath
                    controller.imageUri.value = imageUri
                    // The crop is stored as a percentage of the image, as returned by
                    // cropRegionPercent.
                    controller.cropRect.value =
                        (findViewCached(R.id.imageSurface) as ImageSurfaceView).cropRegionPercent
                    // Unlike imageName, fileName keeps the extension.
                    controller.fileName.value = imagePath?.substringAfterLast(File.separator)
                    controller.fileFriendlyName.value =
                        (findViewCached(R.id.edtImageName) as EditText).text.toString()
                    controller.state.value = ImageImportState.START_UPLOAD
                }
                dismiss()
            }
        }
    }

    private fun setImageSource(
        path: String?,
        uri: Uri?){
        // A cancelled or failed pick delivers no path and leaves the previous selection in place.
        if(path == null) return

        imagePath = path
        imageUri = uri
        // A new pick replaces the typed name with the new file's name, because refreshUi writes
        // imageName back into the edit field.
        imageName = path.substringAfterLast(File.separator).substringBeforeLast(".")
        refreshUi()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadBitmap(path: String?, uri: Uri?) {
        // onPreExecute shows the plain image view and hides the crop surface until decoding
        // finishes.
        object : BaseAsyncTask<Unit, Unit, Bitmap>(this) {
            override fun onPreExecute() {
                super.onPreExecute()
                (findViewCached(R.id.imgView) as ImageView).visibility = View.VISIBLE
                (findViewCached(R.id.imageSurface) as ImageSurfaceView).visibility = View.GONE
            }

            override fun doInBackgroundImpl(vararg params: Unit?): Bitmap {
                // The decode is bounded to twice the screen size on each axis, e.g. a 1080x2340
                // screen gives limits of 2160x4680.
                val screenSize = ViewUtils.getScreenSize(ownerActivity)
                val inputStream = uri?.let { context?.contentResolver?.openInputStream(uri) }
                // Content URIs are decoded from the stream on API 28+, otherwise from the file path
                return inputStream.use { if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && inputStream != null){
                    BitmapLoader.decodeStream(inputStream, screenSize.x*2, screenSize.y*2, false)
                } else {
                    BitmapLoader.decodeFile(path, screenSize.x*2, screenSize.y*2)
                } }
            }

            override fun onPostExecute(result: Bitmap) {
                super.onPostExecute(result)
                (findViewCached(R.id.imgView) as ImageView).visibility = View.GONE
                (findViewCached(R.id.imageSurface) as ImageSurfaceView).apply {
                    visibility = View.VISIBLE
                    showCropRegion = true
                    doubleTapZoomEnable = false
                    // The bitmap is assigned after the crop and zoom flags, so it is first shown
                    // with those settings already in place.
                    bitmap = result
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun clearViewCache(){
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops a later view hierarchy from receiving views of the destroyed
        // one.
        clearViewCache()
    }

    // Looks a view up once and keeps it until the view hierarchy is destroyed
    private fun findViewCached(viewId: Int): View? {
        // Only successful lookups are cached; an id that is not found is searched again on every
        // call.
        return viewCache[viewId] ?: view?.findViewById<View?>(viewId)?.also {
            viewCache[viewId] = it
        }
    }
}

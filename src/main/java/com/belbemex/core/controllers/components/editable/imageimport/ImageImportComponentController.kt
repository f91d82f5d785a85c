/*
 * Runs an editable form field that imports an image: the user picks an image, its size is checked,
 * a selection dialog follows, then it is uploaded and downloaded back as a thumbnail. All state
 * lives in an activity-scoped ViewModel keyed by a per-instance parameter id, so it outlives a
 * configuration change of the activity. Handlers only set the state LiveData, and the observer
 * registered in onRender turns each state into the next action, so onRender must run before state
 * changes have any effect. The field overrides map the view model's value and file names to and
 * from the form's DataValue, and onReset detaches the observers again.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.belbemex.core.ResourceIds
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.components.ImageImportComponentModel
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.views.components.UIImageImportComponent

import java.io.File

import unnamed.EditableFormComponent
import unnamed.HubDetailController

@Suppress("UNREACHABLE_CODE")
class ImageImportComponentController :
        EditableFormComponent<ImageImportComponentModel, UIImageImportComponent>(),
        UIImageImportComponent.ImportClickListener {

    /**
     * Each field is a LiveData, so the observers registered in onRender react to every change;
     * there is one instance per parameterId within the activity.
     */
    class ImageImportViewModel : ViewModel() {

        val state = MutableLiveData<ImageImportState>()
        val imagePath = MutableLiveData<String>()
        val imageUri = MutableLiveData<Uri>()
        val fileName = MutableLiveData<String>()
        val fileFriendlyName = MutableLiveData<String>()
        val cropRect = MutableLiveData<RectF>()

        /**
         * A fresh view model starts in NO_IMAGE, and every other field stays null until it is set.
         */
        init {
            state.value = ImageImportState.NO_IMAGE
        }

        val uploadPath = MutableLiveData<String>()
        val value = MutableLiveData<String>()
        val errorMessage = MutableLiveData<String>()
        val uploadEnabled = MutableLiveData<Boolean>()
        val uploadFinished = MutableLiveData<Boolean>()
    }

    /**
     * The observer in onRender handles every value. START_UPLOAD, SERVER_IMAGE_EXIST and
     * START_DELETE act as requests that it turns into startUpload, startDownload and deleteImage.
     */
    enum class ImageImportState {
        //import stage
        NO_IMAGE,
        IMG_SELECTED,
        START_UPLOAD,
        UPLOADING,
        UPLOAD_FAILED,
        UPLOADED,

        //Download stage
        SERVER_IMAGE_EXIST,
        DOWNLOADING,
        DOWNLOAD_FAILED,
        DOWNLOADED,

        START_DELETE,
    }

    /**
     * ParameterIdGenerator is invoked once per controller, on first access, giving
     * "__parameter[0]" to the first controller and "__parameter[1]" to the next.
     */
    val parameterId by lazy(ParameterIdGenerator)
    internal val fileManager by lazy { ImageServerFileManager(activity) }
    /**
     * Because it is keyed by parameterId, each controller gets its own view model in the
     * activity's store, and the same key is what showImageSelectionDialog passes on.
     */
    internal val viewModel by lazy { ImageImportViewModelProvider.obtainViewModel(activity, parameterId) }

    /**
     * Holds the stop-upload dialog while it is open. The state observer dismisses it on every
     * state change, and its dismiss listener clears the field.
     */
    private var currentDialog: Dialog? = null

    companion object ImageImportViewModelProvider {
        /**
         * Scoping with ViewModelProviders.of(activity) ties the model's lifetime to the activity
         * rather than to this controller.
         */
        fun obtainViewModel(activity: CoreBaseActivity, parameterId: String) = ViewModelProviders.of(activity)
                .get(parameterId, ImageImportViewModel::class.java)
    }

    private object ParameterIdGenerator : () -> String {
        /**
         * Being in an object, the counter is shared by all controllers and never resets; the
         * post-increment means the first id uses 0.
         */
        private var parameterCounter: Long = 0
        override fun invoke(): String {
            return "__parameter[${parameterCounter++}]"
        }
    }


    private fun deleteImage() {
        // The current value is captured before clearing so the form helper can record it as
        // save-pending; the as? cast skips this when the focused controller is not a
        // HubDetailController.
        val value = viewModel.value.value
        (manager.focus as? HubDetailController)?.editableFormHelper?.addSavePendingPath(value)

        viewModel.value.value = null
        viewModel.imagePath.value = null
        viewModel.imageUri.value = null
        viewModel.fileName.value = null
        viewModel.fileFriendlyName.value = null
        viewModel.uploadPath.value = null
        viewModel.errorMessage.value = null
        // NO_IMAGE is set after every field is cleared, so the observer's refreshEditableState
        // sees the emptied model before notifyValueChanged runs.
        viewModel.state.value = ImageImportState.NO_IMAGE

        notifyValueChanged()

        LogUtil.info(viewModel, "Marked $value to be deleted")
    }

    private fun startDownload() {
        // DOWNLOADING is set first, so the observer shows the placeholder before the file manager
        // starts.
        viewModel.state.value = ImageImportState.DOWNLOADING
        fileManager.downloadImage(viewModel)
    }

    private fun handleImageSelected(path: String?, uri: Uri?) {
        if (path != null) {
            val fileSize = File(path).length()
            // The limit is converted to bytes: for a limit of 5 this gives 5,242,880, so a
            // 6,000,000-byte file only gets a warning dialog and the state stays unchanged.
            if (fileSize > model.maxFileSizeInMb * 1024 * 1024) {
                LogUtil.error(this, "image too large: $fileSize")
                AlertDialog.Builder(activity)
                        .setTitle("Warning")
                        .setMessage("The image exceeds the file size limit (${model.maxFileSizeInMb}Mb)")
                        .setPositiveButton(ResourceIds.local_ok, null)
                        .show()
            } else {
                LogUtil.info(this, "selected image path $path")
                viewModel.imagePath.value = path
                viewModel.imageUri.value = uri
                // IMG_SELECTED makes the observer open the selection dialog, with imagePath and
                // imageUri already stored.
                viewModel.state.value = ImageImportState.IMG_SELECTED
            }
        }
    }

    private fun showErrorWithRetry(item: String, retryAction: () -> Unit) {
        // When no error message is stored, the retry runs at once without asking.
        val error = viewModel.errorMessage.value
        if (error != null) {
            AlertDialog.Builder(activity)
                    .setTitle("${item} Failed")
                    .setMessage(error)
                    .setPositiveButton("Retry") { _, _ ->
                        retryAction()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
        } else {
            retryAction()
        }
    }

    private fun showImageViewer() {
        ImageViewerDialogFragment.show(activity, this)
    }

    private fun showStopUploadDialog() {
        // The dialog is kept in currentDialog so that a state change, such as the upload
        // finishing, closes it through the observer.
        currentDialog = AlertDialog.Builder(activity)
                .setMessage("Do you want to stop uploading the image?")
                .setPositiveButton("Stop Upload") { _, _ ->
                    cancelUpload()
                }
                .setNegativeButton("Cancel", null)
                .setOnDismissListener { currentDialog = null }
                .create()
                .also { it?.show() }
    }

    private fun showImageSelectionDialog() {
        ImageSelectionDialogFragment.show(activity, parameterId)
    }

    @SuppressLint("StaticFieldLeak")
    private fun startUpload() {
        // UPLOADING is set before the task starts, so the observer shows the placeholder and
        // buildDataValue reports isUploading while the image is prepared.
        viewModel.state.value = ImageImportState.UPLOADING
        object : BaseAsyncTask<Unit, Unit, String?>(this.activity) {
            override fun doInBackgroundImpl(vararg params: Unit?): String? {
                return try {
                    // A cropped local copy is preferred. If cropping returns null, a plain copy is
                    // made only on API 28 and above; otherwise the result is null.
                    fileManager.cropImageToLocal(viewModel) ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        fileManager.copyImageToLocal(viewModel)
                    } else null
                } catch (ex: Exception) {
                    LogUtil.logException(this, ex)
                    // postValue is used because this is the background step, and the observer then
                    // shows the upload error.
                    viewModel.state.postValue(ImageImportState.UPLOAD_FAILED)
                    cancel(false)
                    null
                }
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                if (result != null) {
                    viewModel.imagePath.value = result
                }
                // uploadImage runs whatever the result. With a null result the
                // DeleteUploadedFileAction deletes nothing, so only a local copy made here can be
                // removed by it.
                fileManager.uploadImage(viewModel, DeleteUploadedFileAction(result))
            }
        }.execute()

    }

    private fun cancelUpload() {
        // The file manager is only told to cancel when an upload is active and uploadPath is
        // known; the state returns to NO_IMAGE in every case, including from START_UPLOAD.
        if (viewModel.state.value == ImageImportState.UPLOADING) {
            viewModel.uploadPath.value?.run { fileManager.cancelUpload(this) }
        }
        viewModel.state.value = ImageImportState.NO_IMAGE
    }

    private fun setImageTitle() {
        // Blank names are skipped, so a friendly name of spaces falls back to the file name, and
        // then to the fixed title.
        view.showNamedItem(
                viewModel.fileFriendlyName.value?.takeIf { !it.isBlank() }
                        ?: viewModel.fileName.value?.takeIf { !it.isBlank() }
                        ?: "My Uploaded Image")
    }

    //region UI life cycle
    override fun onPreRender(bundle: Bundle?, restoring: Boolean) {
        super.onPreRender(bundle, restoring)
        // The view is inflated and the listener wired here, before onRender registers the
        // observers that drive the view.
        view.inflateLayout()
        view.eventListener = this
    }

    override fun onRender(bundle: Bundle?, restoring: Boolean) {
        super.onRender(bundle, restoring)
        // LiveData delivers the current value to a newly active observer, so a re-rendered
        // controller resumes. For example, UPLOADING shows the placeholder again and START_UPLOAD
        // starts the upload again.
        viewModel.state.observe(activity) { state ->
            currentDialog?.dismiss()
            when (state) {
                ImageImportState.NO_IMAGE -> view.refreshEditableState()
                ImageImportState.START_UPLOAD -> startUpload()
                ImageImportState.UPLOADING,
                ImageImportState.DOWNLOADING -> {
                    notifyValueChanged()
                    view.showPlaceholder()
                }
                ImageImportState.IMG_SELECTED -> showImageSelectionDialog()
                ImageImportState.UPLOAD_FAILED -> view.showErrorWithTitle("Image Upload Failed")
                ImageImportState.SERVER_IMAGE_EXIST -> startDownload()
                // After an upload, the new value is marked discard-pending and the form is
                // notified; then the image is downloaded back for the thumbnail.
                ImageImportState.UPLOADED -> {
                    (manager.focus as? HubDetailController)?.editableFormHelper?.addDiscardPendingPath(viewModel.value.value)
                    notifyValueChanged()
                    startDownload()
                }
                ImageImportState.DOWNLOAD_FAILED -> view.showErrorWithTitle("Image Download Failed")
                ImageImportState.DOWNLOADED -> setImageTitle()
                ImageImportState.START_DELETE -> deleteImage()
            }
        }

        // uploadFinished acts as a one-shot signal: after handling true it posts false, so the
        // next observer does not handle it again.
        viewModel.uploadFinished.observe(activity) { finished ->
            if (finished == true) {
                notifyValueChanged()
                if (viewModel.state.value == ImageImportState.DOWNLOADED) {
                    setImageTitle()
                }
                viewModel.uploadFinished.postValue(false)
            }
        }

        // The same isNested() check gates picking an image and retrying an upload in onImageClick.
        viewModel.uploadEnabled.value = isNested()
    }

    override fun onDestroy2() {
        super.onDestroy2()
        // On destroy, a present value is recorded as save-pending with the focused
        // HubDetailController's form helper.
        val value = viewModel.value.value
        if (value != null) {
            (manager.focus as? HubDetailController)?.editableFormHelper?.addSavePendingPath(value)
        }

    }

    override fun onReset(restoring: Boolean) {
        // The observers are removed so the reset controller stops reacting. An active upload is
        // cancelled, but the state itself is left unchanged.
        viewModel.state.removeObservers(activity)
        viewModel.uploadFinished.removeObservers(activity)
        if (viewModel.state.value == ImageImportState.UPLOADING) {
            viewModel.uploadPath.value?.run { fileManager.cancelUpload(this) }
        }
    }

    override fun createDataValue() = FileUploadDataValue()

    override fun onImageClick() {
        // Picking a new image and retrying an upload both need isNested(), while retrying a
        // download and viewing the image do not; clicks in any other state are ignored.
        when (viewModel.state.value) {
            ImageImportState.NO_IMAGE -> {
                if (isNested()) {
                    ImagePicker.showImageSourceDialog(activity) { path, uri, ext -> handleImageSelected(path, uri) }
                }
            }
            ImageImportState.START_UPLOAD, ImageImportState.UPLOADING -> showStopUploadDialog()
            ImageImportState.IMG_SELECTED,
            ImageImportState.UPLOAD_FAILED -> {
                if (isNested()) {
                    showErrorWithRetry("Upload") { showImageSelectionDialog() }
                }
            }
            ImageImportState.DOWNLOAD_FAILED -> showErrorWithRetry("Download") { startDownload() }
            ImageImportState.DOWNLOADED -> showImageViewer()
            else -> {
            }
        }
    }
    //endregion

    //region Field overrides
    override fun buildDataValue(): DataValue? {
        // The value is cast to FileUploadDataValue, the type createDataValue returns, and its
        // isUploading flag is what lets applyValidationResult restore UPLOADING.
        return super.buildDataValue()?.also {
            (it as FileUploadDataValue).isUploading = viewModel.state.value == ImageImportState.UPLOADING
        }
    }

    override fun getMetadataMap(): Map<String, String> {
        return LinkedHashMap<String, String>().also {
            // Null names become empty strings, and LinkedHashMap keeps FileFriendlyName ahead of
            // FileName.
            it["FileFriendlyName"] = viewModel.fileFriendlyName.value ?: ""
            it["FileName"] = viewModel.fileName.value ?: ""
        }
    }

    override fun getRawValue() = viewModel.value.value

    override fun getValueType() = String::class.java

    override fun extractValue(list: MutableList<Any?>): String? = null

    override fun applyValidationResult(dataValue: DataValue) {
        with(viewModel) {
            value.value = dataValue.value
            fileName.value = dataValue.metadata?.get("FileName")
            fileFriendlyName.value = dataValue.metadata?.get("FileFriendlyName")

            uploadEnabled.value = isNested()
            // The state is derived in order: an isUploading of true gives UPLOADING; otherwise a
            // non-blank value such as "abc" gives SERVER_IMAGE_EXIST, which starts a download;
            // otherwise the state is NO_IMAGE.
            state.value = (dataValue as? FileUploadDataValue)?.isUploading?.let { if (it) ImageImportState.UPLOADING else null }
                    ?: dataValue.value?.takeIf { !it.isBlank() }?.let { ImageImportState.SERVER_IMAGE_EXIST }
                    ?: ImageImportState.NO_IMAGE
        }
    }

    override fun setDisplayValue(value: String?) {
        // Only the value changes here; unlike applyValidationResult, the state is not recomputed.
        viewModel.value.value = value
    }

    override fun getModelValue(model: ImageImportComponentModel): String? = null

    /**
     * These overrides show nothing, because upload and download failures are shown through the
     * import state instead.
     */
    override fun displayError(error: String?, required: Boolean) {}

    override fun displayWarning(warning: String?) {}

    override fun clearDisplayedError() {}
    //endregion
}

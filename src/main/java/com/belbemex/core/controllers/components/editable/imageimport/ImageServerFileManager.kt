/*
 * Imports, crops, uploads and downloads images for an image import view model, writing each
 * outcome into the model's observable fields. The copy and crop methods read the picked content
 * URI and write a recompressed file under the app's files directory, returning an existing file at
 * the computed path instead of writing it again. Uploads run asynchronously, and each returned
 * Future is kept under a generated id so cancelUpload can cancel it. Downloads put the encrypted
 * file at a cache path derived from the file reference, and loadScaledBitmap later decrypts that
 * same path, so it needs a finished download.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.ApiErrorHandler
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.fileManagement.CreatePrivate
import com.belbemex.core.communication.api.fileManagement.GetPrivate
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.helpers.ui.BitmapLoader
import com.belbemex.core.security.AuthSession
import com.belbemex.core.security.CryptoManager
import com.belbemex.core.ui.CoreBaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Future

/**
 * Server file manager for image files
 */
class ImageServerFileManager(val activity: CoreBaseActivity) {

    /**
     * Maps generated upload ids to the Future returned by callAsync; uploadImage adds entries,
     * cancelUpload reads them, and no shown code removes them.
     */
    private val pendingUploads = HashMap<String, Future<CreatePrivate.CreateFileResponse>>()

    /**
     * Copy the image behind the content URI to internal files
     */
    @Throws(IOException::class)
    fun copyImageToLocal(parameter: ImageImportComponentController.ImageImportViewModel): String {

        // The path supplies only the name and extension; the pixels come from the URI stream
        // opened next.
        val path = parameter.imagePath.value ?: throw IllegalArgumentException("path is null")

        // Null when the model has no URI; the target file is then still created, but nothing is
        // decoded into it.
        val inputStream: InputStream? =
            parameter.imageUri.value?.let { activity.contentResolver.openInputStream(it) }

        // The extension check ignores case, so "IMG.JPG" yields "jpg" and JPEG output; any other
        // extension, or none, gives PNG.
        val isPathImage = listOf("jpg", "jpeg").contains(path.substringAfterLast(".").lowercase())
        val fileName =
            path.substringAfterLast(File.separator)
        // Only the source file name is kept, so two sources with the same name resolve to the same
        // copy.
        val fullPath =
            "${activity.filesDir.path}${File.separator}NewImage${File.separator}${fileName}"
        val resizedFile = File(fullPath)

        // An existing file is returned as is; the stream opened above must still be closed here.
        if (resizedFile.exists()) {
            LogUtil.info(this, "image already exists $fullPath")
            inputStream?.close()
            return fullPath
        }

        // Create directories if needed
        resizedFile.parentFile?.mkdirs()
        resizedFile.createNewFile()

        val fileOutputStream = FileOutputStream(resizedFile)
        fileOutputStream.use { outStream ->
            val format = if (isPathImage) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG

            // use closes the content stream after decoding; compress at quality 100 returns a
            // Boolean, which is logged, or null when decoding failed.
            val bitmap = inputStream?.use { BitmapFactory.decodeStream(it, null, null) }
            LogUtil.logJson(this, bitmap?.compress(format, 100, outStream))
        }

        return fullPath
    }

    /**
     * Crop image file into internal files
     */
    @Throws(IOException::class)
    fun cropImageToLocal(parameter: ImageImportComponentController.ImageImportViewModel): String? {

        val path = parameter.imagePath.value ?: throw IllegalArgumentException("path is null")

        var inputStream: InputStream? =
            parameter.imageUri.value?.let { activity.contentResolver.openInputStream(it) }

        // With no crop rectangle there is nothing to crop, so the method returns null after
        // closing the stream.
        val cropRect = parameter.cropRect.value ?: run { inputStream?.close(); return null }
        // The rectangle is in fractions of the image size, so width and height of 1 mean the whole
        // image and no cropped file is made.
        if (cropRect.height() == 1f && cropRect.width() == 1f) { inputStream?.close(); return null }
        val options = BitmapFactory.Options()
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        // From API 28, with a URI, the size is read from the content stream; otherwise it is read
        // from the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && inputStream != null) {
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()
            // Reading the bounds consumed the stream, so open a fresh one for the region decoder
            inputStream =
                parameter.imageUri.value?.let { activity.contentResolver.openInputStream(it) }
        } else {
            BitmapFactory.decodeFile(path, options)
        }
        val imgWidth = options.outWidth
        val imgHeight = options.outHeight

        val cropRectPx = Rect()
        // Fractions become pixels, truncated by toInt: a 4000x3000 image with left 0.25, right
        // 0.75, top 0.1 and bottom 0.9 gives Rect(1000, 300, 3000, 2700).
        cropRectPx.left = (cropRect.left * imgWidth).toInt()
        cropRectPx.right = (cropRect.right * imgWidth).toInt()
        cropRectPx.top = (cropRect.top * imgHeight).toInt()
        cropRectPx.bottom = (cropRect.bottom * imgHeight).toInt()

        val isPathImage = listOf("jpg", "jpeg").contains(path.substringAfterLast(".").lowercase())

        // Prefixing the pixel rectangle gives each crop of the same image its own file, e.g.
        // "1000-300-3000-2700-photo.jpg".
        val fileName = "${cropRectPx.left}-${cropRectPx.top}-${cropRectPx.right}-${cropRectPx.bottom}-${
            path.substringAfterLast(File.separator)
        }"

        val fullPath =
            "${activity.filesDir.path}${File.separator}CroppedImage${File.separator}${fileName}"
        val resizedFile = File(fullPath)

        // A crop already written for this exact rectangle and name is reused.
        if (resizedFile.exists()) {
            LogUtil.info(this, "resized image already exists $fullPath: ${cropRectPx}")
            inputStream?.close()
            return fullPath
        }

        // Create directories if needed
        resizedFile.parentFile?.mkdirs()
        resizedFile.createNewFile()

        val fileOutputStream = FileOutputStream(resizedFile)
        fileOutputStream.use { outStream ->
            val format = if (isPathImage) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG

            // This matches the branch used for the bounds: the reopened stream from API 28 on,
            // otherwise the file path.
            val bitmapRegionDecoder: BitmapRegionDecoder? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && inputStream != null) {
                    BitmapRegionDecoder.newInstance(inputStream, false)
                } else {
                    BitmapRegionDecoder.newInstance(path, false)
                }

            // Only pixels inside cropRectPx are decoded, so the full image is never held in
            // memory.
            val regionBitmap = bitmapRegionDecoder?.decodeRegion(cropRectPx, BitmapFactory.Options())
            inputStream?.close()
            LogUtil.logJson(this, regionBitmap?.compress(format, 100, outStream))
            // Returning from inside use still closes the output file first.
            return fullPath
        }
    }

    /**
     * Each time BitmapLoader invokes the callback, the cached file is reopened and fully decrypted
     * again, then decoded with the options it passes in.
     */
    fun loadScaledBitmap(
        parameter: ImageImportComponentController.ImageImportViewModel,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        return BitmapLoader.decodeSampled(
            maxWidth,
            maxHeight
        ) { options: BitmapFactory.Options?, inJustDecodeBounds: Boolean ->
            synchronized(ImageServerFileManager::class) {

                // The class-level lock lets one decrypt-and-decode run at a time across all
                // instances. The model must hold a file reference, or !! throws.
                val fileReference = parameter.value.value

                val fileStream = FileInputStream(CacheFiles.getDownloadPath(fileReference!!, activity))
                // Decryption is keyed to the current user's id; with no signed-in user this
                // throws.
                val inStream = CryptoManager.decryptStream(
                    AuthSession.currentUserId!!,
                    fileStream
                )

                // Both streams are closed after the whole decrypted file is read into memory.
                val bytes = fileStream.use { inStream.use { it.readBytes() } }

                BitmapFactory.decodeByteArray(
                    bytes,
                    0,
                    bytes.size,
                    options
                )
            }

        }
    }

    /**
     * Upload file to the server
     */
    fun uploadImage(
        parameter: ImageImportComponentController.ImageImportViewModel,
        onSuccess: (() -> Unit)?
    ) {
        // Without a path, the error is logged and the model's state is left unchanged.
        val path = parameter.imagePath.value
        if (path == null) {
            LogUtil.error(this, "path is null")
            return
        }

        // Ids look like "__internal:1"; the counter lives in the companion, so ids are unique
        // across instances.
        val uploadId = "__internal:" + uploadCounter++

        val apiTask = CreatePrivate(path)

        val controlState: ApiControl<*> = apiTask.apiControl
        controlState.notifyOnUi = false
        controlState.logRequests = true
        apiTask.callAsync(activity,
            object : ApiTask.ResultCallback<CreatePrivate.CreateFileResponse>() {
                // Success needs a file reference; a response without one is handled as a failure
                // carrying the server's message.
                override fun onSuccess(response: CreatePrivate.CreateFileResponse?) {
                    LogUtil.logJson(this, response)
                    val fileRef = response?.fileReference
                    if (fileRef != null) {
                        parameter.errorMessage.value = null
                        // Storing the reference here makes it the one downloadImage and
                        // loadScaledBitmap later use.
                        parameter.value.value = fileRef
                        parameter.state.value = ImageImportComponentController.ImageImportState.UPLOADED
                        onSuccess?.invoke()
                    } else {
                        reportError(response?.errorMessage)
                    }
                }

                override fun handleError(
                    errorCode: Int,
                    errorMessage: String?,
                    exception: java.lang.Exception?
                ): Boolean {
                    val error = ApiErrorHandler.buildErrorMessage(errorCode, errorMessage, exception)
                    // An interrupted call, which cancel(true) in cancelUpload can cause, leaves
                    // the model's state and message untouched.
                    if (exception !is InterruptedException)
                        reportError(error)
                    return true
                }

                // Shared by both failure paths: sets the message and UPLOAD_FAILED.
                private fun reportError(errorMessage: String?) {
                    parameter.errorMessage.value = errorMessage
                    parameter.state.value = ImageImportComponentController.ImageImportState.UPLOAD_FAILED
                }
            }).also {
            // uploadPath receives the generated id, not a file path; that id is what cancelUpload
            // expects.
            pendingUploads[uploadId] = it
            parameter.uploadPath.value = uploadId
        }
    }

    /**
     * An unknown id finds no Future and does nothing; cancelling leaves the entry in the map.
     */
    fun cancelUpload(uploadId: String) {
        val future = pendingUploads[uploadId]
        future?.cancel(true)
    }

    /**
     * Download file from the server
     */
    @SuppressLint("StaticFieldLeak")
    fun downloadImage(parameter: ImageImportComponentController.ImageImportViewModel) {
        // Download encrypted file to the cache folder
        val fileReference = parameter.value.value

        // A missing reference is logged and the state stays as it was.
        if (fileReference == null) {
            LogUtil.error(this, "fileReference is null!")
            return
        }

        // Start downloader
        object : BaseAsyncTask<Unit, Void?, Boolean>(activity) {
            /**
             * This runs on a pool thread; executeOnExecutor with THREAD_POOL_EXECUTOR lets several
             * downloads run in parallel.
             */
            override fun doInBackgroundImpl(vararg params: Unit): Boolean {
                try {
                    // Prepare output stream
                    val cachePath = CacheFiles.getDownloadPath(parameter.value.value!!, activity)
                    val cacheFile: File = File(cachePath)
                    // Only a non-empty file counts as cached; a zero-length file is downloaded
                    // again.
                    if (cacheFile.exists() && cacheFile.length() > 0) {
                        LogUtil.info(this, "Download skipped. Cache file found $fileReference")
                        // Continue
                        return true
                    }

                    // Create directories
                    cacheFile.parentFile?.mkdirs()
                    cacheFile.createNewFile()
                    // GetPrivate receives this stream and writes the downloaded bytes into the
                    // cache file.
                    val outputStream = FileOutputStream(cacheFile)

                    // Prepare download task
                    val workerId = AuthSession.currentUserId!!
                    val apiTask: ApiTask<GetPrivate.GetFileResponse> =
                        GetPrivate(fileReference, outputStream, workerId)

                    val controlState: ApiControl<*> = apiTask.apiControl
                    controlState.logRequests = true
                    controlState.notifyOnUi = false
                    controlState.retryEnabled = false
                    // 5 × 60 × 1000 = 300000 ms, a five-minute timeout with retries off.
                    controlState.timeoutMillis = 5 * 60 * 1000L

                    // execute
                    val response = apiTask.call()
                    // Success needs both no error message and a non-empty file on disk.
                    if (response != null && response.errorMessage == null) {
                        if (!(cacheFile.exists() && cacheFile.length() > 0)) {
                            LogUtil.error(this, "downloading file not found")
                            return false
                        }

                        // Success
                        return true
                    }

                    // Fail
                    LogUtil.error(this, response?.errorMessage)
                    // postValue because this thread is not the main thread.
                    parameter.errorMessage.postValue(response?.errorMessage)
                    // Removing the failed file keeps a later call from treating partial content as
                    // cached.
                    if (cacheFile.exists()) {
                        cacheFile.delete()
                    }
                    return false
                } catch (e: Exception) {
                    // Any exception becomes false, so the state turns DOWNLOAD_FAILED without an
                    // error message.
                    LogUtil.logException(this, e)
                    return false
                }
            }

            /**
             * AsyncTask runs this on the main thread, so the model is updated with value directly.
             */
            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                if (result) {
                    parameter.errorMessage.value = null
                    parameter.state.value = ImageImportComponentController.ImageImportState.DOWNLOADED
                } else {
                    parameter.state.value = ImageImportComponentController.ImageImportState.DOWNLOAD_FAILED
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Cached downloaded data management
     */
    companion object CacheFiles {
        // Sequence number for the ids of pending uploads
        private var uploadCounter = 1

        private fun getDownloadDirectory(context: Context): String {
            // The trailing separator lets getDownloadPath append the file name directly.
            return context.filesDir.path + File.separator + "DownloadedFile" + File.separator
        }

        /**
         * Delete all cached downloads
         */
        fun clearDownloads(context: Context) {
            // Delete cached files
            val cacheDir = File(getDownloadDirectory(context))
            if (!cacheDir.exists()) return
            // Removes every cached download at once, for all references.
            cacheDir.deleteRecursively()
        }

        /**
         * Get file path in cache storage
         */
        fun getDownloadPath(fileReference: String, context: Context): String {
            // Generate a valid filename
            var validFileName = fileReference.replace(Regex("\\W+"), "")
            // \W+ strips every non-word character, so "ab/12-c.d" becomes "ab12cd"; references
            // that differ only in punctuation share one file.
            return getDownloadDirectory(context) + validFileName
        }
    }

    /**
     * Delete a specific file in cache storage
     */
    fun deleteCachedImage(fileReference: String): Boolean {

        // Uses the same mapping as the download, so it targets that reference's cached file.
        val fileToDelete = File(CacheFiles.getDownloadPath(fileReference, activity))

        if (fileToDelete.exists()) {
            // File exists, attempt to delete it
            return fileToDelete.delete()
        } else {
            // A missing file counts as deleted, so true means no cached copy remains.
            return true // File doesn't exist
        }
    }
}

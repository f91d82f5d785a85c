/*
 * Lets a CoreBaseActivity get a picture from the camera or the gallery, or a video from the
 * camera, and hands the outcome to one callback of (path, uri, success). Each request runs a chain
 * of steps. The permission is checked, a prompt is made once under request code 11 for the camera
 * or 10 for storage, and the permission is checked again without prompting when the answer
 * arrives. Then the capture or pick intent starts, and the resulting JPEG is turned to match its
 * EXIF orientation on the IO dispatcher while a loading dialog shows. The activity tracker's
 * monitoring is switched off before every prompt or outside intent and back on at the start of the
 * matching result handler, so these calls must stay paired. The callback gets success false only
 * when a permission is still missing on the re-check; the other failure paths pass a null path and
 * uri with success true.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belbemex.core.ResourceIds
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.corex.helpers.logException
import com.belbemex.corex.helpers.logMessage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import android.media.ExifInterface

/**
 * Holds no fields: every request carries its callback through the chain of lambdas, so separate
 * requests share no state here.
 */
object ImagePicker {
    fun pickFromGallery(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        // Prompting is allowed once; if storage is already granted, the picker opens at once.
        pickFromGalleryWithPermission(activity, onImageSelected)
    }

    /**
     * When no app handles image capture, an error dialog is shown and onImageSelected is never
     * called.
     */
    fun pickFromCamera(
        activity: CoreBaseActivity,
        isVideo: Boolean = false,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        launchCamera(activity, isVideo, onImageSelected)
    }

    /**
     * Builds a bottom sheet with two text rows, camera and gallery, inside a scroll view.
     */
    @SuppressLint("SetTextI18n")
    fun showImageSourceDialog(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        val inflater = LayoutInflater.from(activity)
        val sheetDialog = BottomSheetDialog(activity)
        val scrollView = ScrollView(activity).apply {
            // The minimum height is 40% of the screen height, for example 960 px on a screen 2400
            // px tall.
            minimumHeight = (ViewUtils.getScreenSize(activity).y * 0.4).toInt()
        }

        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }

        // Inflating against layout with attachToRoot false gives the row layout params without
        // adding it; addView below adds it.
        val cameraOption = inflater.inflate(android.R.layout.simple_list_item_1, layout, false) as TextView
        cameraOption.text = activity.resources.getString(ResourceIds.cameraOption)
        cameraOption.background = ViewUtils.getSelectableBackground(activity)
        cameraOption.setOnClickListener {
            // The view argument is passed on but not read by the handler.
            onCameraOptionClick(activity, onImageSelected, sheetDialog, it)
        }
        layout.addView(cameraOption)

        val galleryOption = inflater.inflate(android.R.layout.simple_list_item_1, layout, false) as TextView
        galleryOption.text = activity.resources.getString(ResourceIds.galleryOption)
        galleryOption.background = ViewUtils.getSelectableBackground(activity)
        galleryOption.setOnClickListener {
            onGalleryOptionClick(activity, onImageSelected, sheetDialog, it)
        }
        layout.addView(galleryOption)

        scrollView.addView(layout)

        sheetDialog.setContentView(scrollView)
        sheetDialog.show()
    }

    private fun onGalleryOptionClick(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
        sheetDialog: BottomSheetDialog,
        view: View,
    ) {
        // The flow is started before the sheet is dismissed; dismissing does not stop the
        // permission prompt or the intent it launched.
        pickFromGalleryWithPermission(activity, onImageSelected)
        sheetDialog.dismiss()
    }

    private fun onCameraOptionClick(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
        sheetDialog: BottomSheetDialog,
        view: View,
    ) {
        // This option always asks for a photo, never a video.
        launchCamera(activity, false, onImageSelected)
        sheetDialog.dismiss()
    }

    private fun launchCamera(
        activity: CoreBaseActivity,
        usesVideo: Boolean,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        // tryCameraCapture returns false only when no activity resolves the capture intent; the
        // permission outcomes all count as true.
        if (!tryCameraCapture(activity, true, usesVideo, CameraResultCallback(onImageSelected))) {
            AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage("Unable to open the camera. Please ensure the camera is installed")
                .setPositiveButton(ResourceIds.errorDialogButton, null)
                .show()
        }
    }

    /**
     * Returns true once an image-capture handler exists, whether the photo starts now, a prompt is
     * pending, or the callback got a failure.
     */
    private fun tryCameraCapture(
        activity: CoreBaseActivity,
        canPromptForPermission: Boolean,
        usesVideo: Boolean,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ): Boolean {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity.packageManager) != null) {
            // This string is the value of Manifest.permission.CAMERA.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                if (canPromptForPermission) {
                    CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(false)

                    // The handler is registered before requestPermissions so it is in place when
                    // the answer under code 11 comes back.
                    activity.registerResultCallback(11) { resultCode, data ->
                        onCameraPermissionResult(activity, usesVideo, onImageSelected, resultCode, data)
                    }
                    ActivityCompat.requestPermissions(activity, arrayOf("android.permission.CAMERA"), 11)
                } else {
                    // Reached on the re-check after a prompt that did not grant the camera, so the
                    // user is never asked twice in one request.
                    onImageSelected(null, null, false)
                }
            } else {
                startCaptureIntent(activity, usesVideo, onImageSelected)
            }
            return true
        }
        return false
    }

    private fun onCameraPermissionResult(
        activity: CoreBaseActivity,
        usesVideo: Boolean,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
        resultCode: Int,
        data: Intent?,
    ) {
        CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(true)

        // resultCode and data are ignored: the permission is read again, and
        // canPromptForPermission false ends a refusal in the failure callback.
        tryCameraCapture(activity, false, usesVideo, onImageSelected)
    }

    private fun startCaptureIntent(
        activity: CoreBaseActivity,
        usesVideo: Boolean,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        // Both stay null for video; the result lambda below captures them for onCaptureResult.
        var photoFile: File? = null
        var photoUri: Uri? = null

        val intent: Intent

        if (usesVideo) {
            intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        } else {
            try {
                photoFile = createImageFile(activity)
                // The authority is the package name plus ".imageprovider" and has to match a
                // FileProvider declared for the app, so the camera app can write to a file in
                // private storage.
                photoUri = FileProvider.getUriForFile(
                    activity,
                    "${activity.applicationContext.packageName}.imageprovider",
                    photoFile
                )
            } catch (ex: IOException) {
                LogUtil.logException(ImagePicker::class.java, ex)
                onImageSelected(null, null, true)
                return
            }

            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With EXTRA_OUTPUT the camera writes the full image to photoUri, so the result reads
            // photoFile rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        }

        CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(false)

        activity.startActivityWithCallback(intent) { result, data ->
            onCaptureResult(
                usesVideo,
                photoFile,
                onImageSelected,
                activity,
                photoUri,
                result,
                data
            )
        }
    }

    private fun onCaptureResult(
        usesVideo: Boolean,
        photoFile: File?,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
        activity: CoreBaseActivity,
        photoUri: Uri?,
        resultCode: Int,
        data: Intent?,
    ) {
        CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(true)

        if (resultCode == Activity.RESULT_OK) {
            if (usesVideo) {
                // For video, the recorded clip's uri comes only from the returned intent; no file
                // is prepared in advance.
                val uri = data?.data
                if (uri != null) {
                    val videoPath = uri.toString()
                    LogUtil.debug(ImagePicker::class.java, "video captured: $videoPath")
                    onImageSelected(null, uri, true)
                } else {
                    onImageSelected(null, null, true)
                }
            } else {
                if (photoFile != null) {
                    val photoPath = photoFile.absolutePath
                    LogUtil.debug(ImagePicker::class.java, "photo captured: $photoPath")

                    // The file is turned in place on the IO dispatcher, so the path handed back is
                    // the same file the camera wrote, with upright pixels.
                    activity.launch {
                        activity.showLoadingDialog()
                        withContext(Dispatchers.IO) {
                            rotateImageOnDisk(photoPath)
                        }
                        activity.dismissProgressDialog()
                        // photoUri is the FileProvider content uri made for this file in
                        // startCaptureIntent.
                        onImageSelected(photoFile.absolutePath, photoUri, true)
                    }
                    // Returns early so the fallback call below does not fire a second time while
                    // the coroutine is still running.
                    return
                }
                onImageSelected(null, null, true)
            }
        } else {
            onImageSelected(null, null, true)
        }
    }

    private fun pickFromGalleryWithPermission(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        // The wrapper adds nothing to the call; the same three values pass straight through.
        requestStoragePermissions(activity, true, GalleryResultCallback(onImageSelected))
    }

    private fun requestStoragePermissions(
        activity: CoreBaseActivity,
        canPromptForPermission: Boolean,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        // Both read and write must be granted; one missing permission leads to a prompt for both
        // together under code 10.
        val writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)

        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            launchGalleryIntent(activity, onImageSelected)
        } else if (canPromptForPermission) {
            CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(false)
            activity.registerResultCallback(10) { resultCode, data ->
                onStoragePermissionResult(activity, onImageSelected, resultCode, data)
            }
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                10
            )
        } else {
            onImageSelected(null, null, false)
        }
    }

    private fun onStoragePermissionResult(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
        resultCode: Int,
        data: Intent?
    ) {
        CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(true)
        // canPromptForPermission false makes the second check either open the gallery or end with
        // success false, with no further prompt.
        requestStoragePermissions(activity, false, onImageSelected)
    }

    private fun launchGalleryIntent(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
    ) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"

        if (intent.resolveActivity(activity.packageManager) != null) {
            CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(false)

            activity.startActivityWithCallback(intent) { resultCode, data ->
                onGalleryResult(
                    activity,
                    onImageSelected,
                    resultCode,
                    data
                )
            }
        } else {
            // With no app to pick images, the callback gets nulls with success true and monitoring
            // is left untouched.
            onImageSelected(null, null, true)
        }
    }

    private fun onGalleryResult(
        activity: CoreBaseActivity,
        onImageSelected: (path: String?, uri: Uri?, success: Boolean) -> Unit,
        resultCode: Int,
        data: Intent?
    ) {
        CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(true)
        if (resultCode == Activity.RESULT_OK) {
            val contentUri = data?.data!!
            // The path is resolved before the coroutine starts. A turned photo is written to a copy
            // of the same name under filesDir/camera, so the picked file stays as it is.
            val photoPath = getPathFromUri(activity, contentUri)
            // mkdirs makes filesDir/camera if it is missing; a copy with the same name in that
            // folder is overwritten only when a turn is written.
            val photoCopy = File(File(activity.filesDir, "camera").apply { mkdirs() }, File(photoPath).name)
            activity.launch {
                activity.showLoadingDialog()
                val rotated = withContext(Dispatchers.IO) {
                    rotateImageOnDisk(photoPath, photoCopy)
                }
                activity.dismissProgressDialog()
                // Whether the copy exists decides the result: after a turn the copy's path and a
                // file uri are returned, otherwise the original path and content uri.
                if (rotated) onImageSelected(photoCopy.path, Uri.fromFile(photoCopy), true)
                else onImageSelected(photoPath, contentUri, true)
            }
        } else {
            onImageSelected(null, null, true)
        }
    }

    /**
     * Makes an empty, uniquely named .jpg in filesDir/camera for the camera to write into.
     */
    @Throws(IOException::class)
    private fun createImageFile(activity: Activity): File {
        val folder = File(activity.filesDir, "camera")
        if (!folder.exists()) {
            folder.mkdirs()
        }

        // Locale.UK keeps the timestamp digits ASCII whatever the device locale is.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(Date())
        val imageName = "JPEG_${timeStamp}_"
        // createTempFile adds random digits after the prefix, so two captures in the same second
        // still get different files.
        return File.createTempFile(imageName, ".jpg", folder)
    }

    @SuppressLint("Range")
    private fun getPathFromUri(context: Context, uri: Uri): String {
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        return if (cursor == null) {
            val path = uri.path
            path!!
        } else {
            cursor.use {
                // getColumnIndex gives -1 when the provider has no DATA column, which the idx
                // check catches; the Range lint warning is suppressed for this call.
                val idx = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                val pathString = if (it.moveToFirst() && idx >= 0) it.getString(idx) else null
                // Without a row or a stored path, the uri's own path is used as above.
                pathString ?: uri.path!!
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 3 gives 180, 6 gives 90, 8 gives 270,
     * and anything else, including a missing tag read as 1, gives 0.
     */
    private fun getExifRotation(path: String): Int {
        val exif = ExifInterface(path)
        return when (exif.getAttributeInt("Orientation", 1)) {
            3 -> {
                180
            }
            6 -> {
                90
            }
            8 -> {
                270
            }
            else -> {
                0
            }
        }
    }

    /**
     * Returns true only when a turned JPEG was written to target; it returns false when no turn is
     * needed or when any step throws.
     */
    private fun rotateImageOnDisk(path: String, target: File = File(path)): Boolean {
        try {
            val textRotation = getExifRotation(path)
            // A file that cannot be decoded gives a null bitmap, and reading its width throws,
            // which the catch turns into false.
            val bitmap = BitmapFactory.decodeFile(path)

            // The target (the file itself unless given) is written only when a turn is needed.
            // Bitmap.compress writes no EXIF orientation, so a later pass over the written file
            // reads the default and does not turn it again.
            if (textRotation != 0) {
                val w = bitmap.width
                val h = bitmap.height

                val mtx = Matrix()
                mtx.setRotate(textRotation.toFloat())
                // Rotating with the matrix swaps the sides for 90 and 270, so a 4000×3000 bitmap
                // with tag 6 becomes 3000×4000; true turns on bitmap filtering.
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
                // The stream truncates target before writing, and use closes it even when compress
                // throws.
                FileOutputStream(target).use { out ->
                    rotatedBitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        out
                    )
                }

                this.logMessage("rotated photo by $textRotation")
                return true
            }
        } catch (e: Exception) {
            // Every failure, from EXIF reading to writing, is logged here and ends in false, so
            // callers fall back to the untouched file.
            this.logException(e)
        }
        return false
    }

    /**
     * Passes each call straight on to the wrapped lambda; GalleryResultCallback and
     * CameraResultCallback do the same thing and differ only in their type.
     */
    private class GalleryResultCallback(
        private val function: (String?, Uri?, Boolean) -> Unit,
    ) : (String?, Uri?, Boolean) -> Unit {
        override fun invoke(path: String?, uri: Uri?, success: Boolean) {
            function.invoke(path, uri, success)
        }
    }

    private class CameraResultCallback(
        private val function: (String?, Uri?, Boolean) -> Unit,
    ) : (String?, Uri?, Boolean) -> Unit {
        override fun invoke(path: String?, uri: Uri?, success: Boolean) {
            function.invoke(path, uri, success)
        }
    }
}

/*
 * Handles a WebView's permission prompts and file-input requests on behalf of a CoreBaseActivity.
 * Permission requests are shown in a confirm dialog that grants every requested resource or denies
 * them all. File requests are routed by accept type to ImagePicker: images use camera capture or
 * the gallery, and video uses the camera. Each picker result reaches the page as a one-element Uri
 * array, or as null after a failure. Any other context makes both handlers back off, denying
 * permissions and declining to handle the chooser.
 */
package unnamed


import com.belbemex.core.R
import android.content.Context
import android.app.AlertDialog
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.belbemex.core.ResourceIds
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.controllers.components.editable.imageimport.ImagePicker
import com.belbemex.core.helpers.ui.showTintedToast
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.corex.helpers.parseColorOrDefault

class FileChooserChromeClient(context: Context) : WebChromeClient() {
	private val context = context
	/**
	 * A colour, taken from the configured action bar background or R.color.DEFAULT if it cannot be
	 * parsed, passed as the tint argument of every toast this client shows.
	 */
	private val requestCode: Int = parseColorOrDefault(AppConfiguration.getInstance().getActionBarBackground(), ContextCompat.getColor(context, R.color.DEFAULT))

	override fun onPermissionRequest(request: PermissionRequest?) {
		if (request == null) return
		// Without an activity no dialog can be shown, so the request is answered at once rather
		// than left pending.
		if (context !is CoreBaseActivity) {
			request.deny()
			return
		}
		// The title shows the requesting origin and the message lists the resource ids one per
		// line. OK grants all of them, while Cancel or dismissing the dialog denies, so the
		// request is answered on every path.
		AlertDialog.Builder(context)
			.setTitle(request.origin.toString())
			.setMessage(request.resources.joinToString("\n"))
			.setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
			.setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
			.setOnCancelListener { request.deny() }
			.show()
	}

	override fun onShowFileChooser(
		webView: WebView?,
		filePathCallback: ValueCallback<Array<Uri>>?,
		fileChooserParams: FileChooserParams?
	): Boolean {
		// Returning false leaves the chooser to WebView's default handling, so filePathCallback
		// must not be used here.
		if (context !is CoreBaseActivity) {
			return false
		}
		if (fileChooserParams?.acceptTypes?.contains("image/*") == true) {

			if (fileChooserParams.isCaptureEnabled) {
				ImagePicker.pickFromCamera(context) { _, outputFileUri: Uri?, success: Boolean? ->
					if (success == true && outputFileUri != null) {
						filePathCallback?.onReceiveValue(arrayOf<Uri>(outputFileUri))
					} else {
						// A false result shows the camera-permission toast; a null result sends
						// null without a toast.
						if (success == false) {
							val message =
								context.resources.getString(ResourceIds.permissionsCameraGrant)
							context.showTintedToast(message,
								requestCode,
								true
							)
						}
						// Sending null completes the request, so the page's file input can be used
						// again.
						filePathCallback?.onReceiveValue(null)
					}
				}
			} else {
				ImagePicker.pickFromGallery(context) { _, outputFileUri: Uri?, success: Boolean? ->
					if (success == true && outputFileUri != null) {
						filePathCallback?.onReceiveValue(arrayOf<Uri>(outputFileUri))
					} else {
						if (success == false) {
							val message =
								context.resources.getString(ResourceIds.permissionsStorageGrant)
							context.showTintedToast(message,
								requestCode,
								true
							)
						}
						filePathCallback?.onReceiveValue(null)
					}
				}
			}
			return true
		} else if (fileChooserParams?.acceptTypes?.contains("video/*") == true) {
			// Video requests always go to the camera, whatever isCaptureEnabled says.
			ImagePicker.pickFromCamera(context, true) { _, outputFileUri: Uri?, success: Boolean? ->
				if (success == true && outputFileUri != null) {
					filePathCallback?.onReceiveValue(arrayOf<Uri>(outputFileUri))
				} else {
					if (success == false) {
						val message =
							context.resources.getString(ResourceIds.permissionsCameraGrant)
						context.showTintedToast(message, requestCode, true)
					}
					filePathCallback?.onReceiveValue(null)
				}
			}
			return true
		}

		// Unmatched accept types are answered with null immediately and true is returned, so no
		// chooser appears.
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null)
		}
		return true
	}
}

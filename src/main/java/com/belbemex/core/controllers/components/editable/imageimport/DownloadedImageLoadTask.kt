/*
 * Loads the controller's downloaded image as a bitmap scaled to the given width and height in
 * doInBackgroundImpl. In onPostExecute it shows the bitmap as the view's thumbnail, or logs the
 * failure and moves the view model to DOWNLOAD_FAILED.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import android.graphics.Bitmap

import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.ui.CoreBaseActivity

import com.belbemex.core.controllers.components.editable.imageimport.ImageImportComponentController.ImageImportState

internal class DownloadedImageLoadTask(
        private val controller: ImageImportComponentController,
        private val w: Int,
        private val h: Int,
        activity: CoreBaseActivity
) : BaseAsyncTask<Unit, Unit, Bitmap?>(activity) {
    override fun doInBackgroundImpl(vararg params: Unit?): Bitmap? {
        return controller.fileManager.loadScaledBitmap(controller.viewModel, w, h)
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) {
            controller.view.setThumbnailImage(result)
        } else {
            LogUtil.error(this, "Cannot load downloaded image")
            // A null bitmap counts as a failed load, and the controller's state observer reacts to
            // DOWNLOAD_FAILED by showing the download error title.
            controller.viewModel.state.value = ImageImportState.DOWNLOAD_FAILED
        }
    }
}

/*
 * Queues private-file download jobs for data values that name image files not yet stored locally.
 * For each such value, it creates an empty file at the value's download path and hands an open
 * output stream to a wrapped GetPrivate request added to subLoader.
 */
package unnamed

import com.belbemex.core.communication.ApiJob
import com.belbemex.core.communication.api.fileManagement.GetPrivate
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.controllers.components.editable.imageimport.ImageServerFileManager
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.security.UserId
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageDownloader {
    @Throws(IOException::class)
    fun queueImageDownloads(subLoader: MutableList<ApiJob<*>>, dataValues: List<DataValue>?, requestUserId: UserId) {
        if (dataValues == null) {
            return
        }
        for (node in dataValues) {
            val metaData = node.metadata
            // Needs metadata with a FileName or FileFriendlyName key, plus a non-null value.
            if (metaData == null || !metaData.containsKey("FileName") && !metaData.containsKey("FileFriendlyName")) {
                continue
            }
            val fileName = node.value ?: continue

            val context = CoreApplication.getAppContext()
            val localDownloadPath = ImageServerFileManager.getDownloadPath(fileName, context)
            val file = File(localDownloadPath)
            // An existing file, even an empty one, is never queued again. An IOException here
            // propagates, and jobs already added stay in subLoader.
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
                // The stream is not closed here; it goes to the request.
                val fos = FileOutputStream(file)
                subLoader.add(ApiTaskWrapper(GetPrivate(fileName, fos, requestUserId), fileName))
            }
        }
    }
}

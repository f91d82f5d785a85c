/*
 * Drives a letters screen by ordering the model's columns, reading per-page values from the data
 * source and loading one page's letter document. loadLetter looks up the page's document id, calls
 * the content API feed on the IO dispatcher, and routes the returned content by MIME type to a
 * cached PDF file, decoded HTML or an error message. Observers get results only through
 * letterContent and errorMessage. model must be set before columns, pageCount, getValueForColumn
 * or loadLetter is used.
 */
package unnamed

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.belbemex.core.communication.CacheFiles
import com.belbemex.core.communication.api.apidatafeeds.ExecuteApiFeed
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.components.letterscomponent.LettersColumn
import com.belbemex.core.models.components.letterscomponent.LettersModel
import com.belbemex.corex.helpers.logError
import com.belbemex.corex.helpers.toJson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LetterViewModel : ScopedViewModel()
{
    /**
     * Keeps the running load so the next loadLetter call can cancel it; without this a slower
     * earlier response could overwrite the newer page's letter.
     */
    private var loadJob: Job? = null

    lateinit var model: LettersModel

    var dataSource: ApiDataSource? = null

    // The primary column always sorts first, the others by their order
    val columns: List<LettersColumn> by lazy {
        // Sorted once, on first access, because of lazy. For example, orders 2, 1 and 3 where the
        // order-3 column is primary give primary, then 1, then 2. sortedWith is stable, so columns
        // with equal order keep their model order.
        model.lettersColumns.sortedWith(Comparator { l, r ->
            val order1 = if (model.primaryColumn == l.columnIdentifier) Int.MIN_VALUE else l.order
            val order2 = if (model.primaryColumn == r.columnIdentifier) Int.MIN_VALUE else r.order
            return@Comparator compareValues(order1, order2)
        })
    }

    val pageCount: Int
        get() = dataSource?.getKeyIndex(model.path) ?: 0

    val letterContent = MutableLiveData<DocumentSource>()
    val errorMessage = MutableLiveData<String>()

    private fun findDataValue(field: String, page: Int): DataValue?
    {
        // Builds an indexed path, e.g. model.path "Letters", page 2 and field "Date" give
        // "Letters[2].Date"; with no dataSource the result is null.
        return dataSource?.getValue("${model.path}[${page}].$field")
    }

    fun getValueForColumn(lettersColumn: LettersColumn, page: Int): DataValue?
    {
        val path = lettersColumn.path
        return findDataValue(path, page)
    }

    private fun decodeAndShowHtml(base64: String)
    {
        try
        {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below. String(decoded) uses the platform default charset.
            val decoded = Base64.decode(base64, Base64.DEFAULT)
            val html = String(decoded)
            letterContent.value = DocumentSource.HtmlDocumentSource(html)
        }
        catch (e: IllegalArgumentException)
        {
            errorMessage.value = "Could not open letter contents."
            LogUtil.error(this, e.message)
        }
    }

    private suspend fun loadPdfFile(base64: String)
    {
        // Runs before the try, so a failure while deleting is not turned into errorMessage here.
        CacheFiles.deleteCacheFile("Letters")

        try
        {
            // Decoding and writing happen on the IO dispatcher, and the LiveData value is set
            // after returning to the launching context.
            val filePath = withContext(Dispatchers.IO) {
                CacheFiles.writePdfToCache("Letter", "Letters", Base64.decode(base64, Base64.DEFAULT))
            }
            letterContent.value = DocumentSource.FilePathSource(filePath)
        }
        catch (e: CancellationException)
        {
            // Rethrown so that cancellation by a newer loadLetter ends this load quietly instead
            // of being reported as an error by the catch below.
            throw e
        }
        catch (e: Exception)
        {
            errorMessage.value = "Could not open letter contents."
            LogUtil.error(this, e.message)
        }
    }

    private fun reportUnsupportedMimeType(mimeType: String)
    {
        logError("mimeType not supported: $mimeType")
        errorMessage.value = "Doc or docx files are not currently supported"
    }

    private fun reportWordNotSupported(mimeType: String, base64: String)
    {
        logError("word document not supported")
        errorMessage.value = "Doc or docx files are not currently supported"
    }

    fun loadLetter(page: Int)
    {
        loadJob?.cancel()
        loadJob = launch {
            val patient = ServiceLocator.getInstance().getCurrentPatient()
            if (patient == null)
            {
                logError("Patient is missing for loading letter")
                return@launch
            }

            // The escaped dollar sign makes the field the literal "$DocumentId", e.g.
            // "Letters[0].$DocumentId" for page 0.
            val documentId = findDataValue("\$DocumentId", page)?.value
            if (documentId == null)
            {
                logError("documentId not found")
                return@launch
            }

            val criteria = ExecuteApiFeed.ExecuteApiFeedRequestCriteria().apply {
                patientContexts = patient.patientContexts
                apiFeedName = model.contentApiFeed
                this.documentId = documentId
            }

            val request = ExecuteApiFeed(patient, criteria)

            val response = withContext(Dispatchers.IO) {
                request.call()
            }

            // If several values share a path, the first one is used; both MimeType and Content
            // must be present to continue.
            val mimeType = response.values.firstOrNull { it.path == "MimeType" }?.value
            val content = response.values.firstOrNull { it.path == "Content" }?.value

            if (mimeType == null || content == null)
            {
                logError("Unable to Identify content:\n${response.values.toJson()}")
                errorMessage.value = "Error retrieving letter contents"
                return@launch
            }

            // Both Word MIME types produce the same message, and any other type is logged with its
            // name.
            when (mimeType)
            {
                "application/pdf" -> loadPdfFile(content)
                "text/html" -> decodeAndShowHtml(content)
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> reportWordNotSupported(mimeType, content)
                "application/msword" -> reportWordNotSupported(mimeType, content)
                else -> reportUnsupportedMimeType(mimeType)
            }
        }
    }
}

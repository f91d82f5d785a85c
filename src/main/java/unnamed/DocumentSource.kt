/*
 * Sealed choice between a document given by file path or by raw HTML.
 */
package unnamed

sealed class DocumentSource {
    class FilePathSource(val filePath: String) : DocumentSource()
    class HtmlDocumentSource(val html: String) : DocumentSource()
}

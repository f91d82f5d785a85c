/*
 * Deletes the file at the given path when invoked as a no-argument function, and does nothing when
 * the path is null.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import java.io.File

internal class DeleteUploadedFileAction(
        private val path: String?
) : () -> Unit {
    override fun invoke() {
        if (path != null) {
            File(path).also { it.delete() }
        }
    }
}

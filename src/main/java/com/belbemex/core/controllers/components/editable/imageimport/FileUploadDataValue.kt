/*
 * Adds an uploading flag to DataValue, keeps it across copies and reports an empty value while it
 * is set.
 */
package com.belbemex.core.controllers.components.editable.imageimport

import com.fasterxml.jackson.annotation.JsonIgnore
import com.belbemex.core.models.base.DataValue

class FileUploadDataValue : DataValue() {
    /**
     * Jackson leaves this flag out of serialized output.
     */
    @JsonIgnore
    var isUploading: Boolean = false

    override fun copyTo(other: DataValue?) {
        super.copyTo(other)
        if (other is FileUploadDataValue) {
            other.isUploading = isUploading
        }
    }

    override fun createCopy(): DataValue {
        val result = FileUploadDataValue()
        copyTo(result)
        return result
    }

    override fun getValue(): String? {
        // While uploading, callers get an empty string instead of the stored value.
        return if (isUploading) "" else super.getValue()
    }
}

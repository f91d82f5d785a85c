/*
 * Holds two observable lists for an editable form: plain objects and DataValue entries that may be
 * null.
 */
package com.belbemex.core.helpers.editableform

import androidx.lifecycle.MutableLiveData
import com.belbemex.core.models.base.DataValue

internal class EditableFormLiveData {
    val objectValues = MutableLiveData<List<Any>>()
    val dataValues = MutableLiveData<List<DataValue?>>()
}

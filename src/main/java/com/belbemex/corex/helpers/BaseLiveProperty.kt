/*
 * Lets a property delegate expose its backing LiveData to the observation helpers.
 */
package com.belbemex.corex.helpers

import androidx.annotation.Keep
import androidx.lifecycle.LiveData

@Keep
interface BaseLiveProperty<T> {
    val data: LiveData<T>
}

/*
 * Property delegate that keeps its value in MutableLiveData, so plain reads and writes become
 * observable.
 */
package com.belbemex.corex.helpers

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@Keep
class LiveProperty<T : Any>(initialValue: T? = null, override val data: MutableLiveData<T> = MutableLiveData()) : ReadWriteProperty<Any?, T>, BaseLiveProperty<T> {
    init {
        // A null initial value keeps whatever the passed data already holds; if it holds nothing,
        // getValue throws until the first write.
        if (initialValue != null) {
            data.value = initialValue
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return data.value!!
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        data.value = value
    }
}

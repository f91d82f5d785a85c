/*
 * Nullable counterpart of LiveProperty, also backed by MutableLiveData and exposed through
 * BaseLiveProperty.
 */
package com.belbemex.corex.helpers

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@Keep
class NullableLiveProperty<T>(initialValue: T? = null, override val data: MutableLiveData<T> = MutableLiveData()) : ReadWriteProperty<Any?, T?>,
        BaseLiveProperty<T> {
    init {
        // Unlike LiveProperty, this always sets the value, so a null initial value overwrites
        // anything the passed data held.
        data.value = initialValue
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return data.value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        data.value = value
    }
}

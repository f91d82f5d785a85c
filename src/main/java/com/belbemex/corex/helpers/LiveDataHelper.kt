/*
 * Extension functions for observing LiveData, either directly or through a property whose delegate
 * implements BaseLiveProperty. The KProperty0 helpers make the property accessible, read its
 * delegate by reflection, cast it, and then add or remove observers on its data. A property with
 * any other kind of delegate fails that cast with ClassCastException.
 */
package com.belbemex.corex.helpers

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

// Passes the current value to f, if any, and sets it again.
internal fun <T> MutableLiveData<T>.consumeValue(f: T.() -> Unit) {
    // Setting the value back makes LiveData dispatch it again; when it is null, f is skipped and
    // null is set again.
    value = value?.also(f)
}

// Observes until consume returns true for a value.
fun <T: Any> LiveData<T>.observeUntil(owner: LifecycleOwner, consume: (T) -> Boolean) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            if (consume(value)) {
                // The anonymous object is needed so that this refers to the observer itself; a
                // lambda could not remove itself.
                removeObserver(this)
            }
        }
    })
}

@Keep
fun <T> KProperty0<T>.observe(owner: LifecycleOwner, onChange: (T) -> Unit) {
    // getDelegate throws for properties that are not accessible, so access is enabled before the
    // call.
    isAccessible = true
    @Suppress("UNCHECKED_CAST")
    (getDelegate() as BaseLiveProperty<T>).data.observe(owner) {
        onChange(it)
    }
}

@Keep
fun <T: Any> KProperty0<T?>.observeForever(onChange: (Observer<T>, T?) -> Unit) {
    isAccessible = true
    @Suppress("UNCHECKED_CAST")
    val data = (getDelegate() as BaseLiveProperty<T>).data
    data.observeForever(object : Observer<T> {
        override fun onChanged(t: T?) {
            // The observer is passed along so the caller can later hand it to removeObserver.
            onChange(this, t)
        }

    })
}

@Keep
fun <T> KProperty0<T?>.removeObserver(observer: Observer<T>) {
    isAccessible = true
    @Suppress("UNCHECKED_CAST")
    (getDelegate() as BaseLiveProperty<T>).data.removeObserver(observer)
}

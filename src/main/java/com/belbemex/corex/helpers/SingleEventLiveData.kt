package com.belbemex.corex.helpers

import android.os.Looper
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

// Delivers each value set to a single observer at most once.
class SingleEventLiveData<T>: MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            Log.w(SingleEventLiveData::class.simpleName, "Multiple observers registered but only one will be notified of changes.")
        }
        super.observe(owner, Observer {
            // Only the first observer to see pending true receives the value.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T) {
        // Set before dispatch so the wrapping observer sees it as pending.
        pending.set(true)
        super.setValue(value)
    }

    // Sends one event to the observer; from a background thread it is posted to the main thread.
    fun sendEvent(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

}

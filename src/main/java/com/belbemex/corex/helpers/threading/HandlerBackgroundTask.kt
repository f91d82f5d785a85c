/*
 * Runs one action in the background step of BaseAsyncTask and passes it the given Handler; params
 * are ignored and nothing is returned.
 */
package com.belbemex.corex.helpers.threading

import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import com.belbemex.core.helpers.threading.BaseAsyncTask

class HandlerBackgroundTask(owner: LifecycleOwner,
                            private val action: (Handler) -> Unit,
                            private val handler: Handler
) : BaseAsyncTask<Unit, Unit, Unit>(owner) {
    override fun doInBackgroundImpl(params: Array<out Unit>): Unit {
        action(handler)
    }
}

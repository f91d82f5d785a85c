/*
 * Adapts BaseAsyncTask to optional lambdas, so callers supply each lifecycle step without
 * subclassing. The background action receives the task's params, and its return value reaches
 * onPostExecute. Each override runs the base implementation before the matching callback, and null
 * callbacks are skipped.
 */
package com.belbemex.corex.helpers.threading

import androidx.lifecycle.LifecycleOwner
import com.belbemex.core.helpers.threading.BaseAsyncTask

class CallbackAsyncTask(owner: LifecycleOwner,
                        private val onPreExecuteCallback: (() -> Unit)?,
                        private val backgroundAction: (Array<Any?>) -> Any?,
                        private val onProgressCallback: ((Array<out Any?>) -> Any?)?,
                        private val onCancelledCallback: ((Exception) -> Unit)?,
                        private val onPostExecuteCallback: ((Any?) -> Any?)?
) : BaseAsyncTask<Any?, Any?, Any?>(owner) {

    override fun doInBackgroundImpl(params: Array<Any?>): Any? {
        return backgroundAction.invoke(params)
    }

    /**
     * Receives the exception from the background step; the callback runs only after the base
     * handling.
     */
    override fun onCancelled(backgroundException: Exception) {
        super.onCancelled(backgroundException)
        onCancelledCallback?.invoke(backgroundException)
    }

    override fun onPostExecute(result: Any?) {
        super.onPostExecute(result)
        onPostExecuteCallback?.invoke(result)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        onPreExecuteCallback?.invoke()
    }

    override fun onProgressUpdate(vararg values: Any?) {
        super.onProgressUpdate(*values)
        onProgressCallback?.invoke(values)
    }
}

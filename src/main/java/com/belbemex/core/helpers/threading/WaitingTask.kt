/*
 * Waits on a background thread, either by sleeping for a fixed time or by blocking on a
 * CountDownLatch, and then runs an optional callback in onPostExecute. Each constructor sets only
 * one of the two wait sources and nulls the other, and start is the only way shown to build and
 * run a task.
 */
package com.belbemex.core.helpers.threading

import androidx.lifecycle.LifecycleOwner
import com.belbemex.core.helpers.LogUtil
import java.util.concurrent.CountDownLatch

class WaitingTask : BaseAsyncTask<Unit, Unit, Unit> {
    private val onComplete: (() -> Unit)?
    private val waitingTimeMs: Long?
    private val latch: CountDownLatch?

    private constructor(lifecycleOwner: LifecycleOwner, waitingTimeMs: Long, taskToDo: (() -> Unit)?) : super(
        lifecycleOwner
    ) {
        this.onComplete = taskToDo
        this.waitingTimeMs = waitingTimeMs
        this.latch = null
    }

    private constructor(lifecycleOwner: LifecycleOwner, latch: CountDownLatch?, taskToDo: (() -> Unit)?): super(
        lifecycleOwner
    ) {
        this.latch = latch
        this.onComplete = taskToDo
        this.waitingTimeMs = null
    }

    /**
     * A sleep time takes priority over the latch. If the sleep or the await is interrupted, the
     * exception is caught and the task still completes, so the callback can run before the full
     * wait has passed. With neither a time nor a latch, the method returns at once.
     */
    override fun doInBackgroundImpl(os: Array<out Unit>?) {
        waitingTimeMs?.let { waitingTime ->
            try {
                Thread.sleep(waitingTime)
            } catch (e: InterruptedException) {
                LogUtil.warn(this, e.message)
            }
        } ?: run {
            latch?.let {
                try {
                    latch.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The callback runs only after the base post-execute handling has finished.
     */
    override fun onPostExecute(unit: Unit?) {
        super.onPostExecute(unit)
        onComplete?.invoke()
    }

    companion object {
        /**
         * The task is executed before it is returned, so callers get a task that is already
         * running.
         */
        fun start(lifecycleOwner: LifecycleOwner, millis: Long, function: (() -> Unit)?):WaitingTask{
            var task = WaitingTask(lifecycleOwner, millis, function)
            task.execute()
            return task
        }
    }
}

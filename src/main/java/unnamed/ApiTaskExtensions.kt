/*
 * Adapts ApiTask to two calling styles: awaitTask suspends a coroutine until the task reports
 * through a ResultCallback, and callAsync turns lambdas into a ResultCallback for the task's own
 * callAsync overloads. In both, onSuccess delivers the result and handleError decides the Boolean
 * returned to its caller.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.NetworkException
import com.belbemex.core.helpers.LogUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <Result> ApiTask<Result>.awaitTask(onErrorIsDead: Boolean = false) :Result
{
    val ref = this

    return suspendCancellableCoroutine<Result> { cont ->

        val resultCallback = object : ApiTask.ResultCallback<Result>()
        {
            override fun handleError(errorCode: Int, message: String?, nested: Exception?): Boolean
            {
                // After cancellation the error is dropped and true returned, so the continuation
                // is not resumed twice; otherwise the nested exception, or a NetworkException from
                // code and message, is thrown at the suspension point.
                return if (cont.isCancelled) true else
                {
                    cont.resumeWithException(nested
                        ?: NetworkException(errorCode, message, null))
                    onErrorIsDead
                }
            }

            override fun onSuccess(o: Result)
            {
                cont.resume(o)
            }
        }

        // Set before submitting, so the callback is in place when the task runs on API_EXECUTOR.
        ref.setResultHandler(resultCallback)

        val innerCall = ApiTask.API_EXECUTOR.submit(ref)

        // Cancelling the coroutine logs the cause and interrupts the Future if it has not
        // finished.
        cont.invokeOnCancellation { e ->
            LogUtil.logException(ref, e)
            if (!innerCall.isDone)
            {
                innerCall.cancel(true)
            }
        }
    }
}

fun <Result> ApiTask<Result>.callAsync(
    owner: LifecycleOwner?,
    executor: ExecutorService? = null,
    onError: ((errorCode: Int, message: String?, nested: Exception?) -> Boolean)? = null,
    onSuccess: (data: Result) -> Unit
) : Future<Result>
{
    val resultCallback = object : ApiTask.ResultCallback<Result>()
    {
        override fun handleError(errorCode: Int, message: String?, nested: Exception?): Boolean
        {
            // Without onError the base class decides the returned value.
            return if (onError != null) onError(errorCode, message, nested)
            else super.handleError(errorCode, message, nested)
        }

        override fun onSuccess(o: Result)
        {
            onSuccess.invoke(o)
        }
    }

    return if (owner != null) this.callAsync(owner, resultCallback, executor)
    else this.callAsync(resultCallback, executor)
}

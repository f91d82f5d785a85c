/*
 * Base view model that is also a coroutine scope: coroutines launched from it run on the main
 * dispatcher under one shared job.
 */
package unnamed

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class ScopedViewModel : ViewModel(), CoroutineScope {
    private var dispatcher: CoroutineDispatcher? = null

    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() {
            return dispatcher ?: (Dispatchers.Main + job)
        }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the job stops every coroutine still running in this scope once the view model
        // is cleared.
        job.cancel()
    }
}

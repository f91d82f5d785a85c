/*
 * Makes an activity its own coroutine scope on the main dispatcher, under one job that onDestroy
 * cancels along with coroutines launched in it.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@Suppress("unused")
abstract class BaseScopedActivity : AppCompatActivity(), CoroutineScope {

    val viewCache = mutableMapOf<Int, View>()

    private val job: CompletableJob by lazy(DefaultJobFactory)

    override val coroutineContext: CoroutineContext by lazy {
        Dispatchers.Main + job
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the scope was never used, this line first creates the job, then cancels it.
        job.cancel()
    }

    private object DefaultJobFactory : () -> CompletableJob {
        override fun invoke() = Job()
    }
}

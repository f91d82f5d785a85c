/*
 * Runs a Play services availability check and publishes its outcome as LiveData. checkPlayServices
 * hands this object to PlayServicesHelper as the callback, and whichever callback fires stores a
 * Completed or ErrorResult value that observers read through result.
 */
package unnamed

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.GoogleApiAvailability

class PlayServicesViewModel(application: Application) : AndroidViewModel(application),
    PlayServicesHelper.PlayServicesCallback {

    private val resultLiveData = MutableLiveData<PlayServicesResult>()

    val result : MutableLiveData<PlayServicesResult>
        get() = resultLiveData

    override fun onPlayServicesAvailable() {
        // setValue must run on the main thread, so both callbacks must arrive there.
        resultLiveData.setValue(PlayServicesResult.Completed)
    }

    /**
     * Whether the user can resolve the error, its code and the optional resolution intent all go into a single
     * result.
     */
    override fun onPlayServicesError(error: Int, intent: Intent?) {
        val gaa = GoogleApiAvailability.getInstance()
        val userResolvable = gaa.isUserResolvableError(error)
        resultLiveData.setValue(PlayServicesResult.ErrorResult(userResolvable, error, intent))
    }

    fun checkPlayServices() {
        PlayServicesHelper.checkPlayServices(getApplication(), this)
    }
}

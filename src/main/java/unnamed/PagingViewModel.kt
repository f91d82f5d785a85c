/*
 * Shared LiveData holders for a current page, a count and an optional Intent, scoped to the
 * application's view model lifecycle.
 */
package unnamed

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class PagingViewModel(application: Application) : AndroidViewModel(application) {
    var pageLiveData = MutableLiveData<Int>()
    val countLiveData = MutableLiveData<Int>()
    val intentLiveData = MutableLiveData<Intent?>()
}

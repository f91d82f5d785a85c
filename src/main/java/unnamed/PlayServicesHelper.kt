package unnamed

import android.content.Context
import android.content.Intent
import com.google.android.gms.security.ProviderInstaller

/**
 * Makes sure the security provider that Google Play services ships (current TLS) is installed,
 * and tells the callback whether it is.
 */
object PlayServicesHelper {

    interface PlayServicesCallback {
        fun onPlayServicesAvailable()

        /**
         * error is the Play services status code; intent, when not null, lets the user repair
         * or update Play services.
         */
        fun onPlayServicesError(error: Int, intent: Intent?)
    }

    fun checkPlayServices(context: Context, callback: PlayServicesCallback) {
        ProviderInstaller.installIfNeededAsync(context, object : ProviderInstaller.ProviderInstallListener {
            override fun onProviderInstalled() {
                callback.onPlayServicesAvailable()
            }

            override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                callback.onPlayServicesError(errorCode, recoveryIntent)
            }
        })
    }
}

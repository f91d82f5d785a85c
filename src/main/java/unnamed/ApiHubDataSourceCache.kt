/*
 * Hands out one cache per UserId, held weakly so an unused one can be collected, and builds a new
 * one on the application context when the entry is missing, collected or not open; stored values
 * are keyed by their id.
 */
package unnamed

import android.content.Context
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource
import com.belbemex.core.security.UserId
import java.lang.ref.WeakReference

class ApiHubDataSourceCache(context: Context) : DataValueDbHelper<APIHubDataSource>(context) {

    override fun keyToString(key: APIHubDataSource): String {
        return key.id
    }

    companion object {
        private val  instances : HashMap<UserId, WeakReference<ApiHubDataSourceCache>> = hashMapOf();

        @Synchronized
        fun getInstance(context: Context, userId: UserId): ApiHubDataSourceCache {
            var result = instances[userId]?.get();

            if(result?.isOpen != true) {
                result = ApiHubDataSourceCache(context.applicationContext)
                instances.put(userId, WeakReference(result));
            }

            return result;
        }


        /**
         * Recreates tables through a newly built helper; the cached map entries are left
         * untouched.
         */
        fun close(context : Context) {
            ApiHubDataSourceCache(context).recreateTables()
        }
    }
}

/*
 * Reads a string preference, storing and returning the default when it is absent; apply writes
 * asynchronously.
 */
package unnamed

import android.content.SharedPreferences

fun SharedPreferences.getOrPutString(key:String, defValue:String):String {
    return getString(key,null)?:kotlin.run {
        with(edit()) {
            putString(key,defValue)
            apply()
        }
        defValue
    }
}

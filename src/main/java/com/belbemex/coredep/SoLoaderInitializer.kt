/*
 * Forwards a context and flag unchanged to SoLoader.init, the native-library loader.
 */
package com.belbemex.coredep

import android.content.Context
import com.facebook.soloader.SoLoader

object SoLoaderInitializer {
    fun init(context: Context, assetCache: Boolean) {
        SoLoader.init(context, assetCache)
    }
}

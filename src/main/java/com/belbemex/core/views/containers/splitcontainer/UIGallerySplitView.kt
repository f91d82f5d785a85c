package com.belbemex.core.views.containers.splitcontainer

import android.content.Context
import android.view.View

/**
 * Split container used for galleries, with its own view cache.
 */
class UIGallerySplitView(context: Context) : UISplitContainer(context) {
    private var galleryViewCache: MutableMap<Int, View> = mutableMapOf()

    override fun findCachedView(id: Int): View? {
        // Lookups that find nothing are not cached, so later calls search the tree again.
        return galleryViewCache[id] ?: findViewById<View?>(id)?.also {
            galleryViewCache[id] = it
        }
    }
}

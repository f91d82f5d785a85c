/*
 * On every resume, checks whether the hub held in hubAssembly is among the current user's
 * favourite hubs and saves the answer. It then rebuilds the options menu. The saved flag is what
 * the overridden isHubInList returns to the base class.
 */
package com.belbemex.patientportal.ui

import com.belbemex.core.security.AuthSession
import com.belbemex.core.ui.CoreDetailNormalActivity
import com.belbemex.patientportal.helpers.FavoriteHubStore

import java.io.IOException

import unnamed.AppBarActivityView

/**
 * Detail activity that tracks whether the shown hub is among the favourite hubs
 */
class PatientDetailNormalActivity : CoreDetailNormalActivity() {

    private var hubInList: Boolean = false
    override fun isHubInList() = hubInList
    override fun setHubInList(value: Boolean) { this.hubInList = value }

    override fun getAppBarView(): AppBarActivityView? {
        return null
    }

    override fun onResume() {
        super.onResume()
        val favoriteHubStore = FavoriteHubStore(this, AuthSession.instance.currentUserId)
        try {
            val knownHubs = hubAssembly?.hub
            val favoriteHubs = favoriteHubStore.getFavoriteHubs()
            var hubInList = false
            // Any null input or an empty favourites list leaves the flag false; a match compares
            // hubId only.
            if ((knownHubs != null) && (favoriteHubs != null) && (favoriteHubs.count() > 0)) {
                for (hub in favoriteHubs) {
                    if (hub.hubId == knownHubs.hubId) {
                        hubInList = true
                        break
                    }
                }
            }
            setHubInList(hubInList)
            // Invalidating the options menu makes the system recreate it after the flag has
            // changed.
            invalidateOptionsMenu()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/*
 * Caches the current and previous login dates in memory, backed by the "Prefs" shared preferences.
 * setCurrentLogin stores the new date under "CurrentLogin". syncLogin then promotes it to
 * "LastLogin" and to the cache, first reloading it from storage if memory lost it.
 */
package com.belbemex.patientportal.helpers

import android.annotation.SuppressLint

import com.belbemex.core.ui.CoreBaseActivity

import java.util.Date

/**
 * Tracks the patient's current and last login dates, persisted in
 * the shared preferences.
 */
object LoginDateTracker {

	private var lastLogin: Date? = null
	private var currentLogin: Date? = null

	fun getLastLogin(activity: CoreBaseActivity): Date {
		return lastLogin ?: run {
			val prefs = activity.getSharedPreferences("Prefs", android.content.Context.MODE_PRIVATE)
			val ms = prefs.getLong("LastLogin", 0)
			// A stored 0 means no login was ever saved, so the current time is returned.
			if (ms == 0L) Date() else Date(ms)
		}
	}

	@SuppressLint("ApplySharedPref")
	fun syncLogin(activity: CoreBaseActivity) {
		// save this login date locally as the "last-login" date.
		val prefs = activity.getSharedPreferences("Prefs", android.content.Context.MODE_PRIVATE)
		if (currentLogin != null) {
			val editor = prefs.edit()
			editor.putLong("LastLogin", currentLogin!!.time)
			editor.commit()
			lastLogin = currentLogin
		} else {
			val ms = prefs.getLong("CurrentLogin", 0)
			if(ms != 0L) {
				currentLogin = Date(ms)
				// This recursion runs at most once, because currentLogin is now non-null.
				syncLogin(activity)
			}
		}
	}

	@SuppressLint("ApplySharedPref")
	fun setCurrentLogin(date: Date?, activity: CoreBaseActivity) {
		currentLogin = date
		// A null date clears only the memory copy and leaves the stored value as it is.
		if (currentLogin != null) {
			val prefs = activity.getSharedPreferences("Prefs", android.content.Context.MODE_PRIVATE)
			val editor = prefs.edit()
			editor.putLong("CurrentLogin", currentLogin!!.time)
			editor.commit()
		}
	}
}

/*
 * Runs as a background WorkManager job on the IO dispatcher that logs the patient into the portal
 * layer and then refreshes local reminder alarms. doWork gets the composite id and passes it to
 * authenticateWithPortal. That method finds the network's provider of type "portal" and hands it
 * to loginWithProxyToken. There the credentials are exchanged for a token, the shared AuthSession
 * singleton is re-initialised with a bearer header, the broker is updated and access is validated.
 * Reminders sync only when the returned WorkResult reports success. Exceptions inside each call
 * are printed and turned into a result, not thrown.
 */
package com.belbemex.patientportal.communication.api.portal

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.belbemex.core.communication.ApiControlRegistry
import com.belbemex.core.communication.CachingCommsBroker
import com.belbemex.core.communication.api.reminders.GetReminders
import com.belbemex.core.communication.api.reminders.GetRemindersRequest
import com.belbemex.core.communication.api.security.GetAuthenticationProvidersForNetworkId
import com.belbemex.core.communication.api.security.RequestProxyToken
import com.belbemex.core.helpers.InstallationId
import com.belbemex.core.security.AuthSession
import com.belbemex.patientportal.configuration.PatientPreferences
import com.belbemex.patientportal.helpers.PatientLoginHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.ReminderAlarmScheduler
import unnamed.ServiceLocator

class PortalApiWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

	companion object

	private data class WorkResult(val success: Boolean, val commBroker: CachingCommsBroker? = null)

	/**
	 * Looks up the portal authentication provider for the configured network
	 * and logs the patient in through it.
	 */
	private fun authenticateWithPortal(username: String, password: String = "PORTAL"): WorkResult {
		val authSession = AuthSession.instance

		/**
		 * This broker comes from the registry keyed by the system user and is typed as a "Patient"
		 * client before the provider lookup uses it.
		 */
		val commsBroker = ApiControlRegistry.getControl(authSession.systemUser).apply {
			setClientType("Patient")
		}
		val apiTask =
			GetAuthenticationProvidersForNetworkId(patientPref.networkId).apply {
				setCustomBroker(commsBroker)
				apiControl.notifyOnUi = false
				apiControl.logRequests = true
			}
		try {
			val providers = apiTask.call()
			// The match is exact and case-sensitive, and the first matching provider wins. A null
			// list or no match falls through to the success result below.
			val portal = providers?.find { it.type.equals("portal") }
			if (portal != null) {
				val workResult = loginWithProxyToken(portal.id, username, password, commsBroker)
				return workResult
			}
		} catch (exe: Exception) {
			// A failed provider lookup also ends in the success result, not in failure.
			exe.printStackTrace()
		}
		return WorkResult(true) // flag as success even if this server does not support the portal layer
	}

	private fun loginWithProxyToken(providerId: String, username: String, password: String, commsBroker: CachingCommsBroker): WorkResult {
		val request = RequestProxyToken.AuthenticationRequest().apply {
			this.providerId = providerId
			this.username = username
			this.password = password
		}

		val apiTask = RequestProxyToken(request)
		apiTask.setCustomBroker(commsBroker)
		apiTask.apiControl.requiresAuth = true
		apiTask.apiControl.notifyOnUi = false
		apiTask.apiControl.logRequests = true

		try {
			val result = apiTask.call()
			// A null response or a missing token skips the block and yields WorkResult(false).
			if (result != null && result.token != null) {
				val prefix = PatientLoginHelper.toBearerHeader(result.token!!)
				val authSession = AuthSession.instance

				// re-init the session with the new bearer token
				authSession.initSession(prefix, patientPref.baseUrl, InstallationId.getInstallationId(applicationContext), prefix)

				// update the communication broker with the returned credentials.
				val cachingCommsBroker = ApiControlRegistry.getControl(authSession.currentUserId)
				// The broker is fetched again after initSession, so it is keyed by the session's
				// current user rather than by the system user used for the token request.
				PatientLoginHelper.notifyBroker(prefix, cachingCommsBroker)
				val status = PatientLoginHelper.validateAccess()
				// Only VALID_VERIFIED counts as success. Any other status returns failure but
				// still carries the broker.
				val accessGranted = status == PatientLoginHelper.AccessStatus.VALID_VERIFIED
				return WorkResult(accessGranted, cachingCommsBroker)
			}
		} catch (exe: Exception) {
			exe.printStackTrace()
		}
		return WorkResult(false)
	}

	private val patientPref = PatientPreferences(applicationContext)
	private fun syncReminders() {
		val apiTask = GetReminders(GetRemindersRequest().apply {
			// The request covers whatever patient contexts the service locator holds at this
			// moment.
			this.patientContexts = ServiceLocator.getInstance().patientContexts
		})
		apiTask.apiControl.notifyOnUi = false
		apiTask.apiControl.logRequests = true
		try {
			val result = apiTask.call()
			// A null response leaves the existing alarms untouched.
			result?.let {
				val alarmScheduler = ReminderAlarmScheduler(applicationContext)
				alarmScheduler.syncReminders(it.reminderInstanceSearchResults, true)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override suspend fun doWork(): Result = withContext(Dispatchers.IO) {

		// When patient contexts are already present, the job fails at once without logging in.
		if (ServiceLocator.getInstance().patientContexts != null) return@withContext Result.failure()

		// Without a composite id there is nothing to log in with, so the job reports success
		// having done nothing.
		val compositeId = PatientLoginHelper.getCompositeId() ?: return@withContext Result.success()

		// authenticate to the portal.
		val workResult = authenticateWithPortal(compositeId.value)

		if (workResult.success) {
			// only sync reminders if we're able to login to the portal.
			syncReminders()
			// If no portal provider was found, commBroker is null and this step is skipped.
			workResult.commBroker?.cancelPendingCalls()
			Result.success()
		} else {
			Result.failure()
		}
	}
}

/*
 * Reads and writes the patient's registration record, held in a hub collection on the server. Both
 * paths first ask for the patient report schema to get a hub id, then load that hub's collection
 * for the current patient contexts and use its first item. loadOrFetchRegistration prefers locally
 * saved data, goes to the server only when allowed, and saves what it finds. submitRegistration
 * runs the lookup in a background task, then submits initials and year of birth as an EpilepsyApp
 * form, creating a new hub record when none exists.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.HttpErrorException;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.communication.api.hubdata.GetHubCollection;
import com.belbemex.core.communication.api.portal.GetReportSchema;
import com.belbemex.core.helpers.editableform.EditableFormManager2;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ServiceLocator;

public class UserRegistrationManager {
	private CoreBaseActivity activity;

	public UserRegistrationManager(CoreBaseActivity activity) {
		this.activity = activity;
	}

	private RegistrationData fetchRegistrationFromServer() {
		try {
			ApiTask<String> fetchHubIdTask = new GetReportSchema("patient");
			fetchHubIdTask.getApiControl().logRequests = true;
			// The response is cleaned of quotes and newlines before being used as the hub id; for
			// example, "\"h1\"\n" becomes h1.
			String hubId = fetchHubIdTask.call().replaceAll("\"", "").replaceAll("\n", "");
			LogUtil.debug(this, hubId);

			ApiTask<HubCollectionResults> fetchHubTask = new GetHubCollection(hubId, ServiceLocator.getPatientSession().getPatientContexts());
			fetchHubTask.getApiControl().logRequests = true;
			// Only the first item's values are read; a missing result or an empty list raises one
			// of the exceptions below and becomes null.
			return parseDataValues(fetchHubTask.call().getResult().getItems().get(0).getData().getValues());
		} catch (NullPointerException ex) {
			return null;
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	/**
	 * Only the initials and year-of-birth paths are recognised; other values are ignored, and
	 * fields with no matching value stay null.
	 */
	private static RegistrationData parseDataValues(List<DataValue> dataValues) {
		RegistrationData data = new RegistrationData();
		for (DataValue dataValue : dataValues) {
			String path = dataValue.getPath();
			if ("PatientInitials".equals(path)) {
				data.initials = dataValue.getValue();
			} else if ("PatientYearOfBirth".equals(path)) {
				data.yearOfBirth = dataValue.getValue();
			}
		}
		return data;
	}

	private static List<DataValue> buildDataValues(RegistrationData data) {
		ArrayList<DataValue> values = new ArrayList<>();

		DataValue dvInitials = new DataValue();
		dvInitials.setPath("PatientInitials");
		dvInitials.setValue(data.initials);
		values.add(dvInitials);

		DataValue dvYear = new DataValue();
		dvYear.setPath("PatientYearOfBirth");
		dvYear.setValue(data.yearOfBirth);
		values.add(dvYear);

		// Every value gets the current session token as its updater and one shared timestamp.
		String by = AuthSession.instance.getToken();
		Date dd = new Date();
		for (DataValue value : values) {
			value.setLastUpdatedBy(by);
			value.setLastUpdatedDate(dd);
		}

		return values;
	}

	public boolean loadOrFetchRegistration() {
		EpilepsyPreferences preferences = new EpilepsyPreferences(this.activity);
		RegistrationData regData = preferences.getRegistrationData();
		// Locally saved data wins, and no request is made.
		if (regData != null) {
			return true;
		}
		// With the online check disabled, the lack of local data is final.
		if (preferences.isOnlineRegCheckDisabled()) {
			return false;
		}
		try {
			regData = fetchRegistrationFromServer();
			boolean hasReg = true;
			// A null from the fetch means no record or an unreadable reply; anything else is saved
			// so that the next call finds it locally.
			if (regData == null) {
				hasReg = false;
			}
			if (hasReg) {
				BandController.saveRegistration(this.activity, regData);
			}
			return hasReg;
		} catch (Exception ex) {
			LogUtil.logException(UserRegistrationManager.class, ex);
		}
		return false;
	}

	void submitRegistration(final RegistrationData data, final ApiTask.ResultCallback<WorkflowExecutionResult> callback) {
		new BaseAsyncTask<Void, Void, Void>(this.activity) {
			Hub hub;
			HubData hubData;
			boolean created;

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// Both fields are set whenever doInBackgroundImpl finished without an exception;
				// otherwise the callback has already received the error, so nothing is submitted.
				if ((this.hubData == null) || (this.hub == null)) {
					return;
				}

				EditableFormManager2 manager = new EditableFormManager2(UserRegistrationManager.this.activity, this.hubData.getHubId(), "EpilepsyApp", this.hub,
						this.hubData);
				// Submits the two values built from data, and the given callback receives the form
				// result.
				manager.submitForm(UserRegistrationManager.buildDataValues(data), true, false, callback);
			}

			@Override
			protected Void doInBackgroundImpl(Void... params) {
				try {
					String hubId = new GetReportSchema("patient").call().replaceAll("\"", "").replaceAll("\n", "");
					LogUtil.debug(this, hubId);

					ApiTask<HubCollectionResults> task = new GetHubCollection(hubId, ServiceLocator.getPatientSession().getPatientContexts());
					HubCollectionResults results = task.call();
					try {
						// Any failure to reach the first item is swallowed, so the null check
						// below creates a new record instead.
						this.hubData = results.getResult().getItems().get(0).getData();
					} catch (Exception localException) {
					}
					if (this.hubData == null) {
						// With no existing record, the new HubData takes the registration's uuid
						// and the hub id just fetched.
						this.created = true;
						this.hubData = new HubData();
						this.hubData.setId(data.uuid);
						this.hubData.setHubId(hubId);
					}

					this.hub = new Hub();
					this.hub.setHubId(this.hubData.getHubId());
					this.hub.setHubName("EpilepsyApp");
				} catch (HttpErrorException ex) {
					// Errors are reported from the background thread: an HTTP error keeps its
					// code, and any other exception is reported with code 0.
					callback.handleError(ex.getErrorCode(), ex.getMessage(), ex);
					return null;
				} catch (Exception ex) {
					callback.handleError(0, ex.getMessage(), ex);
					return null;
				}

				return null;
			}
		}.execute(new Void[0]);
	}
}

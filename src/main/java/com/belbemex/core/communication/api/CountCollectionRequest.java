/*
 * Fetches a count collection for a count component as a HashMap. The controller, action and
 * parameters come from the model, and context-id placeholder values are replaced from the patient
 * contexts before the GET request is sent. The constructor turns UI notification off.
 */
package com.belbemex.core.communication.api;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.components.countcomponent.CountComponentModel;
import com.belbemex.core.models.components.countcomponent.InternalParameter;
import com.belbemex.core.models.patient.PatientContexts;

import java.util.HashMap;
import java.util.List;

public class CountCollectionRequest extends ReflectiveApiTask<HashMap> {

	private final PatientContexts patientContexts;
	private CountComponentModel model;

	public CountCollectionRequest(CountComponentModel model, PatientContexts patientContexts) {
		this.model = model;
		this.patientContexts = patientContexts;
		getApiControl().notifyOnUi = false;
	}

	// Context id placeholders are replaced by the patient's rapport id
	private HashMap<String, String> getParametersMap() {

		List<InternalParameter> internalParameters = model.getInternalParameters();

		HashMap<String, String> internalParametersMap = new HashMap<>();

		if (internalParameters != null && !internalParameters.isEmpty()) {
			for (InternalParameter p : internalParameters) {
				// The value is lower-cased first, so "<ContextId>" and "{CONTEXTID}" both match; a
				// null value throws here. If a key appears twice, the later value replaces the
				// earlier one in the map.
				if (p.getValue().toLowerCase().equals("<contextid>") || p.getValue().toLowerCase().equals("{contextid}")) {
					internalParametersMap.put(p.getKey(), patientContexts.getRapportId());
				} else {
					internalParametersMap.put(p.getKey(), p.getValue());
				}
			}
		}

		return internalParametersMap;
	}

	@Override
	protected HashMap call(CommsBroker broker, HashMap<String, String> internalParameters, ApiControl<HashMap> apiControl) {
		// The parameter map is rebuilt from the model on every call, so any change to the model's
		// internal parameters is picked up.
		return broker.getByPathAsync(model.getInternalController(), model.getInternalAction(), getParametersMap(), HashMap.class, apiControl);
	}
}

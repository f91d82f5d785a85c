/*
 * Deprecated task that runs a named API feed for a patient and a document and returns its data.
 * The constructor packs the three inputs into request criteria, and call posts them to the
 * APIDataFeeds ExecuteApiFeed URL built by the broker.
 */
package com.belbemex.core.communication.api;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.models.letters.ExecuteApiFeedRequestCriteria;
import com.belbemex.core.models.patient.PatientContexts;

/**
 * Executes API feed and gets data.
 */
@Deprecated
public class ExecuteApiFeed extends ParameterApiTask<ExecuteApiFeedRequestCriteria, APIDataSourceData> {

	public ExecuteApiFeed(PatientContexts patientContexts, String apiFeedName, String docId) {
		super(createExecuteApiFeedRequestCriteria(patientContexts, apiFeedName, docId));
	}

	/**
	 * Static because it runs inside the super(...) argument, before the instance exists.
	 */
	private static ExecuteApiFeedRequestCriteria createExecuteApiFeedRequestCriteria(PatientContexts context, String apiFeedName, String docId) {

		ExecuteApiFeedRequestCriteria criteria = new ExecuteApiFeedRequestCriteria();
		criteria.setPatientContexts(context);
		criteria.setApiFeedName(apiFeedName);
		criteria.setDocumentId(docId);

		return criteria;
	}

	@Override
	protected APIDataSourceData call(CommsBroker broker, ExecuteApiFeedRequestCriteria param, ApiControl<APIDataSourceData> apiControl) {
		// Posts the criteria as the request body and reads the reply as APIDataSourceData.
		return broker.postByUrl(broker.buildUrl("APIDataFeeds", "ExecuteApiFeed"), param, APIDataSourceData.class, null, apiControl);
	}
}

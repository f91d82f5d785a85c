/*
 * Drives the server calls that create, open for editing, save, redact, unredact, discard, unlock
 * and acknowledge a hub document for one patient, and turns each reply into either a FormCallback
 * result or a dialog. It holds the current HubData, which successful replies replace and which the
 * save methods edit in place before sending. Each call runs through callAsync with one of the
 * nested callbacks. A reply that fails isSuccessfulResponse goes to handleResponse, which picks a
 * dialog by challenge type, lock state, workflow result or save status. Dialog buttons can resend
 * the same request with the lock override set, or re-run a failed workflow, and those results come
 * back through the same paths.
 */
package com.belbemex.core.helpers.editableform;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.communication.api.document.CreateDocument;
import com.belbemex.core.communication.api.document.DiscardDraftDocument;
import com.belbemex.core.communication.api.document.EditDocument;
import com.belbemex.core.communication.api.document.LockableDocumentApi;
import com.belbemex.core.communication.api.document.RedactDocument;
import com.belbemex.core.communication.api.document.SaveDocument;
import com.belbemex.core.communication.api.document.SetDocumentLock;
import com.belbemex.core.communication.api.document.UnRedactDocument;
import com.belbemex.core.communication.api.editableform.ReExecuteWorkflow;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.communication.api.hubdata.AcknowledgeMessageHub;
import com.belbemex.core.communication.api.hubdata.SaveAcknowledgeMessageHubRequest;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.editableform.DocumentDialogs.DocumentAction;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.document.Challenge;
import com.belbemex.core.models.document.DocumentRequest;
import com.belbemex.core.models.document.DocumentResponse;
import com.belbemex.core.models.document.DocumentState;
import com.belbemex.core.models.document.EditDocumentResponse;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.models.shared.SaveInfo;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.CoreDetailActivity;

import java.util.Date;
import java.util.List;

import static com.belbemex.core.helpers.editableform.DocumentDialogs.showInstanceError;
import static com.belbemex.core.helpers.editableform.DocumentDialogs.showLoadError;
import static com.belbemex.core.helpers.editableform.DocumentDialogs.showLockedDocument;
import static com.belbemex.core.helpers.editableform.DocumentDialogs.showOverrideDeniedDialog;
import static com.belbemex.core.helpers.editableform.DocumentDialogs.showPermissionError;
import static com.belbemex.core.helpers.editableform.DocumentDialogs.showWorkflowError;

class EditableFormDocumentHelper {

	/**
	 * Package-visible so the workflow callbacks can show dialogs on it; it is also passed to every
	 * callAsync.
	 */
	final CorePortalBaseActivity activity;
	/**
	 * Current document: null until it is set by the HubData constructor, setHubData or a
	 * successful reply. Methods that read its id or state need it to be non-null.
	 */
	private HubData hubData;
	private final PatientSearchResult patient;
	private final String hubId;
	/**
	 * Optional; while it is null, override clicks on a conflict dialog do nothing.
	 */
	private DocumentIdListener listener;
	/**
	 * True when the last successful reply through a document callback came from a CreateDocument
	 * call; retryApiCall does not update it.
	 */
	private boolean created;

	/**
	 * Takes the hub id from hubData, then keeps hubData itself, unlike the hub-id constructor,
	 * which leaves it null.
	 */
	EditableFormDocumentHelper(CorePortalBaseActivity activity, HubData hubData, PatientSearchResult patientSearchResult) {
		this(activity, hubData.getHubId(), patientSearchResult);
		this.hubData = hubData;
	}

	/**
	 * Returns null when hubData is null or carries no lock owner (see isUnlocked). Only a document
	 * with a lock owner yields its last-updated date.
	 */
	private Date lastUpdatedIfLocked() {
		if (hubData == null || isUnlocked()) {
			return null;
		}
		return hubData.getLastUpdated();
	}

	/**
	 * Callback for calls whose replies carry no form layout (redact, unredact, discard draft); on
	 * success it passes showHint false and no data to the form.
	 */
	private class DocumentResponseCallback extends ApiTask.ResultCallback<DocumentResponse> {

		private final DocumentAction action;
		private final ParameterApiTask apiCall;
		private final FormCallback callback;

		private DocumentResponseCallback(DocumentAction action, ParameterApiTask<? extends DocumentRequest, ? extends DocumentResponse> apiCall, FormCallback callback) {
			this.action = action;
			this.apiCall = apiCall;
			this.callback = callback;
		}

		@Override
		public void onSuccess(DocumentResponse objectResult) {
			if (isSuccessfulResponse(objectResult)) {
				// Records whether this reply came from a create call and adopts the returned data
				// as the current document.
				created = apiCall instanceof CreateDocument;
				hubData = objectResult.getData();
				callback.onSuccess(false, null, null, null, null, action, objectResult.getWaitTimeAfterDocumentSave());
				return;
			}
			// A failure goes through handleResponse with refresh false, so any onFailure that
			// follows receives retryAllowed false.
			handleResponse(false, action, apiCall, objectResult, callback);
		}
	}

	/**
	 * Callback for create, edit and save calls, whose replies include the form layout and data
	 * sources; it is package-visible so the legacy cancel callback can extend it.
	 */
	class EditDocumentCallback extends ApiTask.ResultCallback<EditDocumentResponse> {

		private final DocumentAction action;
		private final ParameterApiTask apiCall;
		private final FormCallback callback;

		EditDocumentCallback(DocumentAction action, ParameterApiTask<? extends DocumentRequest, ? extends EditDocumentResponse> apiCall, FormCallback callback) {
			this.action = action;
			this.apiCall = apiCall;
			this.callback = callback;
		}

		@Override
		public void onSuccess(EditDocumentResponse objectResult) {
			if (isSuccessfulResponse(objectResult)) {
				created = apiCall instanceof CreateDocument;
				hubData = objectResult.getData();
				// A create reply without data gets a locally built placeholder, so hubData is not
				// left null for later saves.
				if (created && hubData == null) {
					hubData = createHubData(hubId, patient.getPatientContexts());
				}

				HubDetail hubDetailView = objectResult.getHubDetailView();
				// The schema version is copied from the detail view onto the document data handed
				// to the form.
				if (hubDetailView != null) {
					hubData.setHubSchemaVersion(hubDetailView.getHubSchemaVersion());
				}
				callback.onSuccess(true, hubDetailView, hubData, objectResult.getDataSourceData(),
						objectResult.getApiDataSourceData(), action, objectResult.getWaitTimeAfterDocumentSave());
				return;
			}
			// Routed through an overridable method so subclasses can replace the failure handling;
			// the default passes refresh true.
			handleResponse(objectResult);
		}

		void handleResponse(EditDocumentResponse objectResult) {
			EditableFormDocumentHelper.this.handleResponse(true, action, apiCall, objectResult, callback);
		}

	}

	/**
	 * Builds a new, completed document shell for the hub with an empty etag and id and the
	 * completion time set to now in ISO form.
	 */
	private static HubData createHubData(String hubId, PatientContexts patientContexts) {
		HubData hubData = new HubData();
		hubData.setHubId(hubId);
		hubData.setPatientContexts(patientContexts);
		hubData.setEtag("");
		hubData.setId("");
		hubData.setIsNewObject(true);
		hubData.setIsCompleted(true);
		hubData.setDateCompleted(DateUtils.formatIso(new Date()));
		return hubData;
	}

	/**
	 * Decides how to present a reply that failed isSuccessfulResponse. The checks run in order:
	 * conflict, permission and lock challenges, then a refresh with no data, then a failed
	 * workflow, then the save status. When the chosen branch reports that it did not handle the
	 * reply, the form gets onFailure with retryAllowed equal to refresh.
	 */
	private void handleResponse(final boolean refresh, final DocumentAction action,
								final ParameterApiTask apiCall, DocumentResponse objectResult, final FormCallback callback) {
		LogUtil.errorJson(EditDocumentCallback.class, objectResult);
		boolean handled = true;

		// challenge types: 1 = document conflict, 2 = permission, 3 = lock
		Challenge challenge = objectResult.getChallenge();
		if (challenge != null && challenge.getChallengeType() == 1) {
			final String documentId = challenge.getDocumentId();
			// Override is offered only for CREATE when the conflict names a document id; clicking
			// it passes that id to the listener. In every other case the dialog gets a null
			// listener.
			OnClickListener onOverride = (action == DocumentAction.CREATE && documentId != null) ? new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDocumentId(documentId);
					}
				}
			} : null;
			showInstanceError(action, onOverride, activity, objectResult);
		} else if (challenge != null && challenge.getChallengeType() == 2) {
			handled = handleAlertChallenge(action);
		} else if (challenge != null && challenge.getChallengeType() == 3) {
			handled = handleLockChallenge(refresh, action, objectResult, apiCall, callback);
		} else if (refresh && objectResult.getData() == null) {
			showLoadError(action, activity);
			callback.onNoData();
		} else if (objectResult instanceof EditDocumentResponse) {

			EditDocumentResponse response = (EditDocumentResponse) objectResult;
			// A failed workflow takes priority over the save status; handleWorkflowResult still
			// ends in onFailure when the reply has no audit id.
			if (response.getWorkflowResult() != null && !response.getWorkflowResult().getSuccessful()) {
				handled = handleWorkflowResult(response, action, apiCall, callback);
			} else {
				handled = handleSaveInfo(action, objectResult, apiCall, callback);
			}
		} else {
			handled = handleSaveInfo(action, objectResult, apiCall, callback);
		}

		// The conflict and permission branches always count as handled, so they end at their
		// dialog.
		if (!handled) {
			callback.onFailure(refresh, objectResult);
		}
	}

	/**
	 * Returns true in every case. The locked-document dialog, with an override button, appears
	 * only for a LockableDocumentApi that is not already overriding and whose lock result is not
	 * 3; otherwise the override-denied dialog is shown. A lock challenge on any other call type is
	 * only logged, so the form receives no callback.
	 */
	private boolean handleLockChallenge(final boolean refresh, final DocumentAction action, final DocumentResponse objectResult, final ParameterApiTask apiCall, final FormCallback callback) {
		boolean handled;
		final Challenge challenge = objectResult.getChallenge();
		if (apiCall instanceof LockableDocumentApi) {
			final LockableDocumentApi lockableDocumentApi = (LockableDocumentApi) apiCall;
			boolean overrideLock = lockableDocumentApi.isOverrideLock();
			int lockResult = challenge.getLockResult();
			if (!overrideLock && lockResult != 3) {
				OnClickListener onOverride = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sets the override flag on the same request object before resending it,
						// so a second lock challenge on that request leads to the override-denied
						// dialog.
						lockableDocumentApi.setOverrideLock(true);
						retryApiCall(refresh, action, apiCall, callback);
					}
				};
				String lockedByLabel = null;
				Date lastUpdated = null;
				HubData oldData = objectResult.getData();
				if (oldData != null) {
					String lockedBy = oldData.getLockedBy();
					// Shows the lock holder's display name, falling back to the raw lockedBy
					// value.
					lockedByLabel = oldData.getLockedByName() != null ? oldData.getLockedByName() : lockedBy;
					// The date comes from the helper's own hubData, not from the reply, and is
					// null when that document has no lock owner.
					lastUpdated = lastUpdatedIfLocked();
				}
				showLockedDocument(action, lockResult, lockedByLabel, lastUpdated, onOverride, activity);
			} else {
				showOverrideDeniedDialog(activity);
			}
			handled = true;
		} else {
			LogUtil.error(EditableFormDocumentHelper.class, "Lock challenge found in a non-LockableDocumentApi");
			handled = true;
		}
		return handled;
	}

	private boolean handleAlertChallenge(DocumentAction action) {
		boolean handled;
		showPermissionError(action, activity);
		handled = true;
		return handled;
	}

	/**
	 * Returns whether a dialog or message was shown. Success-like and unknown statuses return
	 * false, so handleResponse reports onFailure. For example, REQUIRESMANUALMERGE shows the
	 * concurrent-edit message and returns true, so no onFailure follows. Package-visible for
	 * WorkflowReexecuteCallback.
	 */
	final boolean handleSaveInfo(DocumentAction action, SaveInfo objectResult, ParameterApiTask apiCall, FormCallback callback) {
		boolean handled = true;
		SaveResult stat = objectResult.getStatusCode();

		//@formatter:off
		switch(stat) {
			case NOSAVEREQUIRED:
			case SUCCESSFUL:
			case SUCCESSFULWITHAUTOMERGE:
				handled = false;
				break;

			case FAILEDTOSAVE_TOOMANYREVISIONS:
			case REQUIRESMANUALMERGE:
				showConcurrentEditError(action);
				break;

			case FAILEDVALIDATION:
				showWorkflowError(objectResult.getValidationErrors(), null, null, activity);
				break;

			case FAILEDTOSAVE:

				Toast.makeText(activity, "Fail to save document. Please try again later.", Toast.LENGTH_SHORT).show();
				LogUtil.errorJson(this, objectResult);
				break;

			default:
				LogUtil.error(EditableFormDocumentHelper.class, "handleSaveInfo: unknown stat code found: " + String.valueOf(stat));
				handled = false;
				break;
		}
		//@formatter:on
		return handled;
	}

	/**
	 * Adopts the reply's data as the current document before anything else, even when it then
	 * returns false. A non-blank audit id opens the workflow error dialog: the cross button
	 * re-runs the workflow, and the tick button accepts the saved result and reports success with
	 * showHint true.
	 */
	private boolean handleWorkflowResult(EditDocumentResponse objectResult, final DocumentAction action,
										 final ParameterApiTask apiCall, final FormCallback callback) {
		hubData = objectResult.getData();
		if (objectResult.getWorkflowResult() == null) {
			return false;
		}
		final String auditId = objectResult.getWorkflowResult().getWorkflowExecutionAuditId();
		if (auditId != null && !auditId.trim().isEmpty()) {
			OnClickListener onCrossClick = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					reExecuteWorkflow(auditId, action, apiCall, callback);
				}
			};

			OnClickListener onTickClick = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onSuccess(true, objectResult.getHubDetailView(), objectResult.getData(), objectResult.getDataSourceData(),
							objectResult.getApiDataSourceData(), action, objectResult.getWaitTimeAfterDocumentSave());
				}
			};
			showWorkflowError(objectResult.getWorkflowResult().getValidationErrors(), onCrossClick, onTickClick, activity);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A missing document counts as not unlocked; a null or empty lockedBy counts as unlocked.
	 */
	private boolean isUnlocked() {
		if (hubData == null) {
			return false;
		}
		return hubData.getLockedBy() == null || hubData.getLockedBy().isEmpty();
	}

	/**
	 * A reply passes only if its successful flag is set, it has no validation errors, any
	 * challenge has type 0 and lock result 0, and, for an EditDocumentResponse, any workflow
	 * result is successful. For example, successful true with a type-0 challenge but lock result 3
	 * returns false.
	 */
	static boolean isSuccessfulResponse (DocumentResponse objectResult) {
		if (!objectResult.getSuccessful()){
			return false;
		}

		if (objectResult.getValidationErrors() != null && !objectResult.getValidationErrors().isEmpty()) {
			return false;
		}
		if (objectResult.getChallenge() != null) {
			if (objectResult.getChallenge().getChallengeType() != 0) {
				return false;
			}
			if (objectResult.getChallenge().getLockResult() != 0) {
				return false;
			}
		}
		if (objectResult instanceof EditDocumentResponse) {
			SaveInfo workflowResult = ((EditDocumentResponse)objectResult).getWorkflowResult();
			if ((workflowResult != null) && (!workflowResult.getSuccessful())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fallback used by CancelEditCallback when the unlock call returns 404. It resends the
	 * document with its current state, with unlock and abandonWorkflow both false and request
	 * logging on. Requires hubData to be non-null.
	 */
	@Deprecated
	final void saveLegacy(final FormCallback callback) {
		SaveDocument saveDocument = new SaveDocument(hubData.getDocumentState(), false, false, hubData, patient);
		saveDocument.getApiControl().logRequests = true;
		// The action is null and the same FormCallback fills both slots; LegacyCancelEditCallback
		// reports CANCEL_EDIT itself.
		ApiTask.ResultCallback legacyCancelEditCallback = new LegacyCancelEditCallback(this, null, saveDocument, callback, callback);
		saveDocument.callAsync(activity, legacyCancelEditCallback);
	}

	private void showConcurrentEditError(DocumentAction action) {
		String actionName = action.verb;
		String message = "Unable to update the form. The form has been updated by the other user.";
		activity.showActionError(actionName, message);
	}

	/**
	 * Runs only when the activity is a CoreDetailActivity; otherwise it returns without any
	 * callback to the form.
	 */
	final void reExecuteWorkflow(String id, final DocumentAction action, final ParameterApiTask apiCall,
								 final FormCallback callback) {
		if (!(activity instanceof CoreDetailActivity)) {
			return;
		}

		final ReExecuteWorkflow api = new ReExecuteWorkflow(id);
		ApiTask.ResultCallback<WorkflowExecutionResult> resultCallback = new WorkflowReexecuteCallback(this, callback, action, apiCall);
		api.callAsync(activity, resultCallback);
	}

	/**
	 * Resends the same request object after a lock override. A SaveDocument request first gets the
	 * current hubData, so it carries any data adopted since the request was built.
	 */
	private void retryApiCall(boolean refresh, DocumentAction action, ParameterApiTask apiCall, final FormCallback callback) {
		if (apiCall instanceof SaveDocument) {
			SaveDocument.SaveDocumentRequest request = (SaveDocument.SaveDocumentRequest) ((SaveDocument) apiCall).getParameter();
			request.data = hubData;
		}

		apiCall.callAsync(activity, new ApiTask.ResultCallback() {
			@Override
			public void onSuccess(final Object objResult) {
				DocumentResponse objectResult = (DocumentResponse) objResult;
				// A failed retry re-enters handleResponse with the original refresh flag, so new
				// challenges show their dialogs again.
				if (!isSuccessfulResponse(objectResult)) {
					handleResponse(refresh, action, apiCall, objectResult, callback);
					return;
				}

				hubData = objectResult.getData();
				// Replies that carry a form layout are passed on in full with showHint true; other
				// replies report success with no data.
				if (objectResult instanceof EditDocumentResponse) {
					EditDocumentResponse editResponse = (EditDocumentResponse) objectResult;
					callback.onSuccess(true, editResponse.getHubDetailView(), objectResult.getData(), editResponse.getDataSourceData(),
							editResponse.getApiDataSourceData(), action, objectResult.getWaitTimeAfterDocumentSave());
				} else {
					callback.onSuccess(false, null, null, null, null, action, objectResult.getWaitTimeAfterDocumentSave());
				}
			}
		});
	}

	boolean isCreated() {
		return created;
	}

	/**
	 * Redacting, unredacting and discarding a draft all need hubData set, since they send its id.
	 */
	void redactDocument(DocumentAction action, String redactId, boolean abandonWorkflow, final FormCallback callback) {
		RedactDocument redactDocument = new RedactDocument(hubData.getId(), redactId, false, abandonWorkflow, patient);
		redactDocument.callAsync(activity, new DocumentResponseCallback(action, redactDocument, callback));
	}

	/**
	 * Edits hubData in place before sending: values and referenceData replace the current ones
	 * only when non-null, and the edit reason and update stamps are always set. The reply goes
	 * through EditDocumentCallback, so the form receives fresh data on success.
	 */
	void saveDocumentState(DocumentAction action, DocumentState state, boolean unlock, boolean abandonWorkflow, List<DataValue> values, List<DataValue> referenceData, String reason, final FormCallback callback) {


		if (values != null) {
			hubData.setValues(values);
		}
		if (referenceData != null) {
			hubData.setReferenceData(referenceData);
		}
		Date now = new Date();
		// The session token is stored as both the last-updated user and its friendly name.
		String userId = AuthSession.instance.getToken();
		hubData.setEditReason(reason);
		hubData.setLastUpdatedBy(userId);
		hubData.setLastUpdatedUserFriendlyName(userId);
		// One Date instance stamps both update times, so the two are equal.
		hubData.setLastUpdated(now);
		hubData.setLastExternalUpdated(now);

		SaveDocument saveDocument = new SaveDocument(state, unlock, abandonWorkflow, hubData, patient);
		saveDocument.callAsync(activity, new EditDocumentCallback(action, saveDocument, callback));
	}

	/**
	 * Saves new values while keeping the document's current state and reference data.
	 */
	void saveDocumentValues(DocumentAction action, boolean unlock, boolean abandonWorkflow, List<DataValue> values, String reason, FormCallback callback) {
		DocumentState state = hubData.getDocumentState();
		saveDocumentState(action, state, unlock, abandonWorkflow, values, null, reason, callback);
	}

	public void setHubData(HubData hubData) {
		this.hubData = hubData;
	}

	void setListener(DocumentIdListener listener) {
		this.listener = listener;
	}

	void unRedactDocument(DocumentAction action, final FormCallback callback) {
		UnRedactDocument unRedactDocument = new UnRedactDocument(hubData.getId(), false, patient);
		unRedactDocument.callAsync(activity, new DocumentResponseCallback(action, unRedactDocument, callback));
	}

	/**
	 * Sends an acknowledgement stamped with the current time. Exactly one of the two runnables
	 * runs per reply: onAcknowledged for a successful result, onFailed for an unsuccessful result
	 * or any error.
	 */
	void acknowledgeMessageHub(String hubContainerId, String hubSchemaId, final Runnable onAcknowledged, final Runnable onFailed) {
		SaveAcknowledgeMessageHubRequest request = new SaveAcknowledgeMessageHubRequest();
		request.setHubContainerId(hubContainerId);
		request.setHubSchemaId(hubSchemaId);
		request.setAcknowledged(new Date());
		AcknowledgeMessageHub api = new AcknowledgeMessageHub(request);
		api.callAsync(activity, new ApiTask.ResultCallback<SaveInfo>() {
			@Override
			public void onSuccess(SaveInfo result) {
				if (result.getSuccessful()) {
					onAcknowledged.run();
				} else {
					onFailed.run();
				}
			}

			@Override
			public boolean handleError(int code, String message, Exception ex) {
				onFailed.run();
				return true; // handled
			}
		});
	}

	/**
	 * Sends SetDocumentLock with false for the current document id. The reply goes to
	 * CancelEditCallback, which may fall back to saveLegacy.
	 */
	void cancelEdit(final FormCallback callback) {
		ApiTask<DocumentResponse> cancelEditAPICall = new SetDocumentLock(hubData.getId(), false);
		cancelEditAPICall.getApiControl().logRequests = true;
		cancelEditAPICall.callAsync(activity, new CancelEditCallback(this, callback));
	}

	/**
	 * Creates under the helper's own hub id; createDocumentWithId accepts any id.
	 */
	void createDocument(DocumentAction action, final FormCallback callback) {
		createDocumentWithId(hubId, action, callback);
	}

	void createDocumentWithId(String id, DocumentAction action, final FormCallback callback) {

		CreateDocument createDocument = new CreateDocument(id, patient);
		createDocument.callAsync(activity, new EditDocumentCallback(action, createDocument, callback));
	}

	void discardDraft(DocumentAction action, boolean autoSave, final FormCallback callback) {
		DiscardDraftDocument discardDraftDocument = new DiscardDraftDocument(hubData.getId(), autoSave, patient);
		discardDraftDocument.callAsync(activity, new DocumentResponseCallback(action, discardDraftDocument, callback));
	}

	/**
	 * Opens the current document for editing with the given forceLock flag; editDocumentWithId
	 * accepts another id.
	 */
	void editDocument(DocumentAction action, boolean forceLock, final FormCallback callback) {
		editDocumentWithId(hubData.getId(), action, forceLock, callback);
	}

	void editDocumentWithId(String id, DocumentAction action, boolean forceLock, final FormCallback callback) {
		EditDocument editDocument = new EditDocument(id, true, forceLock, patient);
		editDocument.callAsync(activity, new EditDocumentCallback(action, editDocument, callback));
	}

	public HubData getHubData() {
		return hubData;
	}

	/**
	 * Tolerates a null hubData, unlike the callers that read its id.
	 */
	DocumentState getDocumentState() {
		if (hubData == null) {
			return null;
		}
		return hubData.getDocumentState();
	}

	public String getHubId() {
		return hubId;
	}

	/**
	 * Leaves hubData null; it must be supplied by setHubData or a create reply before any call
	 * that reads its id.
	 */
	EditableFormDocumentHelper(CorePortalBaseActivity activity, String hubId, PatientSearchResult patient) {
		this.activity = activity;
		this.hubId = hubId;
		this.patient = patient;
	}

	/**
	 * Receives every outcome of the helper's calls. showHint is true on paths that carry the form
	 * layout, and retryAllowed from handleResponse is that path's refresh flag.
	 */
	interface FormCallback {

		void onFailure(boolean retryAllowed, DocumentResponse response);
		void onNoData();
		void onSuccess(boolean showHint, HubDetail hubDetailView, HubData hubData, List<HubDataSourceResult> dataSources,
					   List<APIDataSourceData> apiDataSources, DocumentAction action, int waitTimeAfterDocumentSave);

	}

	interface DocumentIdListener {
		void onDocumentId(String documentId);
	}
}

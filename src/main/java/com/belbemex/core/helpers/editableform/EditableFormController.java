/*
 * Runs the editing lifecycle of a hub document on a detail screen. Menu handlers and dialog
 * choices call into EditableFormDocumentHelper, and its asynchronous results come back through the
 * inner callback classes, which then update the detail controller, the status title and the
 * options menu. A close or save started by the screen is parked in pendingDiscard or
 * pendingSave/pendingSaveCleanup and runs only when the matching helper callback reaches it.
 * Uploaded file paths are kept in two sets. A successful save clears one set and sends deletes for
 * the other, and cancelling or discarding does the reverse. A document counts as new when the
 * model's hub document type is 0.
 */
package com.belbemex.core.helpers.editableform;


import com.belbemex.core.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.fileManagement.DeleteFileResponse;
import com.belbemex.core.communication.api.fileManagement.DeletePrivate;
import com.belbemex.core.controllers.components.editable.imageimport.ImageServerFileManager;
import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.document.DocumentResponse;
import com.belbemex.core.models.document.DocumentState;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.editableform.RevisionActivity;

import java.util.HashSet;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.HubDetailController;
import unnamed.ServiceLocator;

/**
 * Shared edit/document lifecycle state and handlers used by eform-style detail screens.
 *
 * <p>Behavior overview:</p>
 * <ul>
 *     <li>Owns document lifecycle orchestration (create/edit/save/publish/finalise/redact/discard) via {@link EditableFormDocumentHelper}.</li>
 *     <li>Manages deferred actions (pending close/save) and coordinates with the Activity or detail controller.</li>
 *     <li>Provides menu preparation and menu action handlers so screens can delegate menu responsibilities here.</li>
 * </ul>
 */
public class EditableFormController implements DocumentDialogs.ActionCallback, EditableFormDocumentHelper.DocumentIdListener {
    protected final CorePortalBaseActivity activity;
    protected final String title;
    /**
     * Not final: setController swaps it after a rebuild, and every callback reads this field at
     * the time it fires, so results land on the current controller.
     */
    HubDetailController detailController;
    protected final EditableFormDocumentHelper documentHelper;
    protected final DocumentDialogs dialogs;

    /**
     * Close action stored by closeDocument. runPendingDiscard runs it once in place of the default
     * finish or edit-mode reset after a cancel or discard completes.
     */
    private Runnable pendingDiscard;

    /**
     * Paths added through addSavePendingPath. A successful save sends delete requests for them. A
     * cancel or draft discard just empties the set. Entries are removed one by one as their delete
     * succeeds.
     */
    final HashSet<String> savePendingPaths = new HashSet<>();
    /**
     * Mirror of savePendingPaths. Its paths are deleted when editing is cancelled or a draft is
     * discarded, and it is emptied without deletes after a successful save. closeWithUnsavedCheck
     * tells the unsaved-changes dialog whether it holds anything.
     */
    final HashSet<String> discardPendingPaths = new HashSet<>();
    /**
     * Refreshed from the isLocked argument on each onPrepareOptionsMenu call that is not skipped
     * for the nav menu. When true, saving a draft skips the save menu and saves and exits
     * directly.
     */
    private Boolean isEditLocked = false;

    /**
     * Action run after a save or publish ends edit mode. It is set by saveDocument and dropped by
     * onDismiss.
     */
    private Runnable pendingSave;
    /**
     * Runs before pendingSave in runPendingSave. It also runs alone when a save or publish helper
     * call reports no data.
     */
    private Runnable pendingSaveCleanup;

    /**
     * Builds the helper from the controller's hub data or, failing that, its schema id.
     * updateTitle runs after delegation because it needs the helper to exist.
     */
    public EditableFormController(CorePortalBaseActivity activity, String title, HubDetailController detailController) {
        this(activity, title, detailController, createDocumentHelper(activity, detailController));
        updateTitle();
    }

    /**
     * Registers this object as the dialogs' action callback and as the helper's document id
     * listener, so menu choices and id events route back here. Unlike the public constructor, it
     * does not set the title.
     */
    EditableFormController(CorePortalBaseActivity activity, String title, HubDetailController detailController,
                           EditableFormDocumentHelper documentHelper) {
        this.activity = activity;
        this.title = title;
        this.detailController = detailController;
        this.documentHelper = documentHelper;
        this.dialogs = new DocumentDialogs(activity);
        this.dialogs.setCallback(this);
        this.documentHelper.setListener(this);
    }

    /**
     * Points the form at a rebuilt detail controller; the document helper is kept.
     */
    public void setController(HubDetailController detailController) {
        this.detailController = detailController;
    }

    /**
     * Passes both the accept and the reject action straight to the helper.
     */
    public void acknowledgeMessage(String messageSubject, String messageBody, Runnable action, Runnable rejectAction) {
        documentHelper.acknowledgeMessageHub(messageSubject, messageBody, action, rejectAction);
    }

    /**
     * When unsaved changes exist, the choice dialog decides between save-then-action and
     * discard-then-action. Its flag is true when discardPendingPaths holds any path. Without
     * changes, the close path runs at once.
     */
    public void closeWithUnsavedCheck(Runnable action) {
        if (hasUnsavedChanges()) {
            DialogInterface.OnClickListener choiceListener = (dialog, which) -> handleUnsavedChoice(action, dialog, which);
            dialogs.showUnsavedChangesChoice(choiceListener, !discardPendingPaths.isEmpty());
        } else {
            closeDocument(action);
        }
    }

    public void createDocument() {
        createNewDocument();
    }

    /**
     * Returns true only for the five ids handled here, so the caller stops dispatching. The save
     * item passes finishRunnable as post-save cleanup with no pending save action.
     */
    public boolean onOptionsItemSelected(MenuItem item, Runnable finishRunnable) {
        if (item.getItemId() == R.id.menuEditOptions) {
            showEditOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.menuEformControl) {
            onEformControlClicked();
            return true;
        }
        if (item.getItemId() == R.id.menuSave) {
            saveDocument(null, finishRunnable);
            return true;
        }
        if (item.getItemId() == R.id.menuUnredact) {
            requestUnredact();
            return true;
        }
        if (item.getItemId() == R.id.menuRevision) {
            openRevisions();
            return true;
        }
        return false;
    }

    /**
     * Returns true when the nav menu is shown (leaving the menu untouched) or in edit mode, and
     * false in every other branch.
     */
    public boolean onPrepareOptionsMenu(Menu menu, Boolean isLocked, Boolean navMenuShown) {
        if (navMenuShown) {
            return true;
        }
        this.isEditLocked = isLocked;
        boolean editOpen = detailController.isEditMode();
        boolean hadError = detailController.hasFeedErrors();
        boolean isEditing = detailController.isEditMode();
        boolean canSave = !detailController.isReadOnly();
        boolean navDrawerShown = activity.isNavDrawerOpen();

        MenuItem revisionItem = findRevisionItem(menu);
        // The revision item is hidden for new documents, in edit mode, with the drawer open, or
        // without loaded data. Otherwise its title is a space plus the revision number, so
        // revision 3 shows " 3", and it is hidden when locked.
        if (isNewDocument() || isEditing || editOpen || navDrawerShown || documentHelper.getHubData() == null) {
            revisionItem.setVisible(false);
        } else {
            revisionItem.setTitle(" " + documentHelper.getHubData().getRevisionNumber());
            revisionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            revisionItem.setVisible(!isLocked);
        }
        // Feed errors win over edit mode. With errors, even an open editor loses its save item,
        // while the revision item keeps what the block above set.
        if (hadError) {
            findSaveItem(menu).setVisible(false);
            findUnredactItem(menu).setVisible(false);
            findEditOptionsItem(menu).setVisible(false);
            findControlItem(menu).setVisible(false);
            return false;
        }
        // Edit mode hides every item, revision included, and then shows save only when the form is
        // not read-only.
        if (editOpen) {
            final int menuItemCount = menu.size();
            for (int i = 0; i < menuItemCount; i++) {
                menu.getItem(i).setVisible(false);
            }
            findSaveItem(menu).setVisible(canSave);
            return true;
        }
        // Redacted documents offer unredact unless locked. The save item's visibility is left as
        // it was.
        if (documentHelper.getDocumentState() == DocumentState.REDACTED) {
            findUnredactItem(menu).setVisible(!isLocked);
            findEditOptionsItem(menu).setVisible(false);
            findControlItem(menu).setVisible(false);
            return false;
        }
        findEditOptionsItem(menu).setVisible(canShowEditOptions());
        findControlItem(menu).setVisible(hasRevisionState() && !isLocked);
        return false;
    }

    /**
     * Both runnables are stored before any server call. They take effect through runPendingSave
     * after a save or publish ends edit mode, or, for cleanup alone, when the helper reports no
     * data.
     */
    public void saveDocument(Runnable savedRunnable, Runnable onAfterSaved) {
        if (isNewDocument()) {
            pendingSave = savedRunnable;
            pendingSaveCleanup = onAfterSaved;
            // New documents go through the publish path. The argument is true when there is no hub
            // data or its id is null or empty, which makes publishAfterValidation take reference
            // data from the form rather than the stored hub data.
            publishWithCheck(documentHelper.getHubData() == null || documentHelper.getHubData().getId() == null
                    || documentHelper.getHubData().getId().isEmpty());
            return;
        }
        DocumentState state = documentHelper.getDocumentState();
        if (state == null) {
            LogUtil.error(EditableFormController.class, "showSaveOptionsMenu: new document request for save");
            return;
        }
        switch (state) {
            case DRAFT:
                pendingSave = savedRunnable;
                pendingSaveCleanup = onAfterSaved;
                if (isEditLocked) {
                    // closeForm false, lockForm true. The lock flag reaches onSaved as
                    // exitAfterSave, so a locked draft save always leaves edit mode.
                    requestSave(false, true);
                } else {
                    // The chosen entry comes back through onAction. Dismissing the menu clears
                    // pendingSave through onDismiss.
                    dialogs.showMenu(null,
                        DocumentDialogs.MenuItem2.SAVE,
                        DocumentDialogs.MenuItem2.SAVE_EXIT,
                        DocumentDialogs.MenuItem2.SAVE_LOCK,
                        DocumentDialogs.MenuItem2.TOOL_DIVIDER,
                        DocumentDialogs.MenuItem2.PUBLISH);
                }
                break;
            case PUBLISHED:
            case FINALISED:
                pendingSave = savedRunnable;
                pendingSaveCleanup = onAfterSaved;
                // Published and finalised documents save and exit. requestSave asks for an edit
                // reason first for these two states.
                requestSave(false, true);
                break;
            case REDACTED:
            case UNKNOWN:
                LogUtil.error(EditableFormController.class, "showSaveOptionsMenu: unsupported");
                break;
        }
    }

    /**
     * A HashSet, so adding the same path twice keeps one entry and one later delete request.
     */
    public void addDiscardPendingPath(String absoluteFilePath) {
        discardPendingPaths.add(absoluteFilePath);
    }

    public void addSavePendingPath(String absoluteFilePath) {
        savePendingPaths.add(absoluteFilePath);
    }

    /**
     * Runs the pending close action, if any. Returns whether one was run.
     */
    protected boolean runPendingDiscard() {
        // The field is cleared before running, so an action that closes again cannot run the same
        // runnable twice.
        if (pendingDiscard != null) {
            Runnable runnable = pendingDiscard;
            pendingDiscard = null;
            runnable.run();
            return true;
        }
        return false;
    }

    /**
     * Runs the pending save cleanup and then the pending save action, if any. Returns whether a save action was run.
     */
    protected boolean runPendingSave() {
        // Cleanup runs whether or not a save action is pending.
        runSaveCleanup();
        if (pendingSave != null) {
            Runnable runnable = pendingSave;
            pendingSave = null;
            runnable.run();
            return true;
        }
        return false;
    }

    /**
     * Hook run after the helper creates a document: it enters edit mode and hides the empty panel.
     * Subclasses may override it.
     */
    protected void onCreated() {
        setEditMode(true);
        detailController.setEmptyPanelVisible(false);
    }

    /**
     * The base version ignores wasCreated. It leaves edit mode, reloads from the server, and then
     * runs any parked save.
     */
    protected void onPublished(boolean wasCreated) {
        setEditMode(false);
        detailController.refreshFromServer();
        runPendingSave();
    }

    /**
     * Empty hooks that subclasses can override to react to state changes. The shared success path
     * has already refreshed the title and menu by the time they run.
     */
    protected void onFinalised() {}

    protected void onRedacted() {}

    protected void onUnredacted() {}

    protected void onUnfinalised() {}

    /**
     * Only an exiting save (the lock flag) leaves edit mode and runs the parked save. A plain SAVE
     * keeps the editor open and keeps pendingSave stored.
     */
    protected void onSaved(boolean exitAfterSave, boolean wasCreated) {
        if (exitAfterSave) {
            setEditMode(false);
            detailController.refreshFromServer();
            runPendingSave();
        }
    }

    /**
     * A parked close action replaces the default hide-progress-and-finish.
     */
    protected void closeActivity() {
        if (!runPendingDiscard()) {
            activity.hideProgress();
            activity.finish();
        }
    }

    /**
     * A parked close action replaces the default of leaving edit mode and reloading.
     */
    protected void onEditCancelled() {
        if (!runPendingDiscard()) {
            setEditMode(false);
            detailController.refreshFromServer();
        }
    }

    /**
     * Reached from EditCallback, and from the edit options menu for new documents. An existing
     * redacted document has its edit cancelled on the server, and an error is shown instead of
     * entering edit mode.
     */
    protected void onEditRequested() {
        if (!isNewDocument() && documentHelper.getDocumentState() == DocumentState.REDACTED) {
            cancelEditing();
            DocumentDialogs.showRedactedError(DocumentDialogs.DocumentAction.EDIT, activity);
            return;
        }
        setEditMode(true);
    }

    /**
     * The save entries map to requestSave(closeForm, lockForm): SAVE is (true, false) and stays in
     * edit mode, SAVE_LOCK is (true, true), and SAVE_EXIT is (false, true). Only the lock flag
     * decides whether onSaved leaves edit mode.
     */
    @Override
    public void onAction(DocumentDialogs.MenuItem2 menuAction) {
        switch (menuAction) {
            case PUBLISH:
                publishWithCheck(true);
                break;
            case FINALISE:
                finaliseDocument();
                break;

            case UNFINALISE:
                unfinaliseDocument();
                break;
            case REDACT:
                showRedactPrompt();
                break;
            case UNREDACT:
                unredactDocument();
                break;
            case DISCARD_DRAFT:
                discardDraft();
                break;
            case SAVE:
                requestSave(true, false);
                break;
            case SAVE_LOCK:
                requestSave(true, true);
                break;
            case SAVE_EXIT:
                requestSave(false, true);
                break;
            case REVISION:
                openRevisions();
                break;
        }
    }

    /**
     * Only the save action is dropped. pendingSaveCleanup stays stored until runSaveCleanup runs.
     */
    @Override
    public void onDismiss() {
        pendingSave = null;
    }

    /**
     * Opens the document with the given id in a new screen under this form's hub id and title.
     */
    @Override
    public void onDocumentId(String documentId) {
        openEditDocumentById(documentId, documentHelper.getHubId(), title, activity);
    }

    /**
     * Positive saves, with the close action parked as pendingSave and no cleanup. Negative
     * discards and then runs the action. Any other button does nothing.
     */
    private void handleUnsavedChoice(Runnable action, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveDocument(action, null);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            closeDocument(action);
        }
    }

    /**
     * There are three routes. A new document drops its save paths, deletes the discard uploads and
     * cancels locally. A document the helper reports as created is discarded as a draft on the
     * server. Anything else has its edit cancelled through the helper. The parked action runs when
     * onEditCancelled or closeActivity is reached.
     */
    private void closeDocument(Runnable action) {
        pendingDiscard = action;
        if (isNewDocument()) {
            savePendingPaths.clear();
            deleteUploadedFiles(discardPendingPaths);
            onEditCancelled();
        } else if (documentHelper.isCreated()) {
            discardDraft();
        } else {
            cancelEditing();
        }
    }

    private void createNewDocument() {
        documentHelper.createDocument(DocumentDialogs.DocumentAction.CREATE, new CreateCallback(this));
    }

    /**
     * Static so it can run inside the this(...) call. Loaded hub data gives a helper for an
     * existing document, and the schema id gives one for a blank form. Both use the current
     * patient.
     */
    private static EditableFormDocumentHelper createDocumentHelper(CorePortalBaseActivity activity, HubDetailController detailController) {
        HubData hubData = detailController.getHubData();
        if (hubData != null) {
            return new EditableFormDocumentHelper(activity, hubData, ServiceLocator.getInstance().getCurrentPatient());
        }
        return new EditableFormDocumentHelper(activity, detailController.getHubSchemaId(), ServiceLocator.getInstance().getCurrentPatient());
    }

    private void editExisting() {
        documentHelper.editDocument(DocumentDialogs.DocumentAction.EDIT, false, new EditCallback(this));
    }

    private void cancelEditing() {
        documentHelper.cancelEdit(new RefreshCallback(this));
    }

    private void discardDraft() {
        documentHelper.discardDraft(DocumentDialogs.DocumentAction.DISCARD_DRAFT, false, new DiscardCallback(this));
    }

    /**
     * An empty list means getEditedValues has already shown its no-data dialog, so nothing is
     * saved. Published and finalised documents go through the controller's form save and then an
     * edit-reason prompt. Other states save at once with a null reason.
     */
    private void requestSave(boolean closeForm, boolean lockForm) {
        final List values = getEditedValues();
        if (values.isEmpty()) {
            return;
        }
        ResultListener<String> resultListener = (editReason) -> saveWithReason(closeForm, values, lockForm, editReason);
        DocumentState state = documentHelper.getDocumentState();
        if (state == DocumentState.PUBLISHED || state == DocumentState.FINALISED) {
            detailController.saveEditableForm(() -> promptEditReason(values, resultListener));
        } else {
            resultListener.onResult(null);
        }
    }

    /**
     * An empty list stops here, as in requestSave. Otherwise the controller's form save runs
     * first, and publishing continues in its completion action.
     */
    private void publishWithCheck(boolean close) {
        List values = getEditedValues();
        if (values.isEmpty()) {
            return;
        }
        detailController.saveEditableForm(() -> publishAfterValidation(close, values));
    }

    private void finaliseDocument() {
        documentHelper.saveDocumentState(DocumentDialogs.DocumentAction.FINALISE, DocumentState.FINALISED, false, false, null,
            null, null, new FinaliseCallback(this));
    }

    private void unfinaliseDocument() {
        documentHelper.saveDocumentState(DocumentDialogs.DocumentAction.UNFINALISE, DocumentState.PUBLISHED, false, false, null,
            null, null, new UnfinaliseCallback(this));
    }

    private void unredactDocument() {
        documentHelper.unRedactDocument(DocumentDialogs.DocumentAction.UNREDACT, new UnredactCallback(this));
    }

    /**
     * When close is true, the reference values come from the form's current save data; otherwise
     * they come from the loaded hub data. chooseEditPrompt passes them on to the tabbed picker.
     */
    private void publishAfterValidation(boolean close, List values) {
        List referenceData;
        if (close) {
            referenceData = detailController.getEditableFormDataForSave();
        } else {
            referenceData = documentHelper.getHubData().getReferenceData();
        }
        chooseEditPrompt(values, referenceData, (editReason) -> publishDocument(values, referenceData, editReason));
    }

    private void publishDocument(List values, List referenceValues, String editReason) {
        // Read before the call, so PublishCallback gets the created flag from before publishing.
        final boolean wasCreated = documentHelper.isCreated();
        documentHelper.saveDocumentState(DocumentDialogs.DocumentAction.PUBLISH, DocumentState.PUBLISHED, false, false,
                values, referenceValues, editReason, new PublishCallback(this, wasCreated));
    }

    private void showRedactPrompt() {
        DocumentDialogs.showRedactDialog(activity, (reason) -> redactWithReason(reason));
    }

    private void redactWithReason(String reason) {
        documentHelper.redactDocument(DocumentDialogs.DocumentAction.REDACT, reason, false, new RedactCallback(this));
    }

    private void saveWithReason(boolean closeForm, List values, boolean lockForm, String editReason) {
        // Captured before the save for the same reason as in publishDocument, and handed to
        // onSaved.
        final boolean wasCreated = documentHelper.isCreated();
        documentHelper.saveDocumentValues(DocumentDialogs.DocumentAction.SAVE, closeForm, false, values, editReason,
            new SaveCallback(this, lockForm, wasCreated));
    }

    private void promptEditReason(List values, ResultListener<String> editReasonCallback) {
        chooseEditPrompt(values, documentHelper.getHubData().getReferenceData(), editReasonCallback);
    }

    /**
     * The model's capture-reason flag comes first, then the app preference for showing submitted
     * content, and otherwise a discard prompt. All three routes receive the same callback.
     */
    private void chooseEditPrompt(List values, List referenceValues, ResultListener<String> editReasonCallback) {
        boolean appSettingsMenu = new AppPreferences(activity).isEditFormSubmitContentShown();
        if (detailController.getModel().isCaptureEditReason()) {
            dialogs.showEditReasonDialog(editReasonCallback);
        } else if (appSettingsMenu) {
            dialogs.showTabbedPicker(values, referenceValues, editReasonCallback);
        } else {
            dialogs.showDiscardPrompt(editReasonCallback);
        }
    }

    /**
     * A new document with no state is created, and one that already has a state enters edit mode.
     * An existing document with no state is also created. Editable states load for editing, and
     * redacted or unknown states are only logged.
     */
    private void showEditOptionsMenu() {
        if (isNewDocument()) {
            DocumentState state = documentHelper.getDocumentState();
            if (state == null) {
                createNewDocument();
            } else {
                onEditRequested();
            }
            return;
        }
        DocumentState state = documentHelper.getDocumentState();
        if (state == null) {
            createNewDocument();
            return;
        }
        switch (state) {
            case PUBLISHED:
            case FINALISED:
            case DRAFT:
                editExisting();
                break;
            case REDACTED:
            case UNKNOWN:
                LogUtil.error(EditableFormController.class, "showEditOptionsMenu: " + String.valueOf(state));
                break;
        }
    }

    /**
     * Does nothing when no hub data is loaded.
     */
    private void openRevisions() {
        HubData hubData = documentHelper.getHubData();
        if (hubData != null) {
            RevisionActivity.Launcher.start(activity, hubData.getId(), hubData.getDateCreated(), title);
        }
    }

    /**
     * Hands the unredact entry to the dialogs object rather than calling unredactDocument
     * directly.
     */
    private void requestUnredact() {
        dialogs.handleItemClick(DocumentDialogs.MenuItem2.UNREDACT);
    }

    /**
     * On an empty list, a dialog offers the way out that fits the state: "Cancel Edit" for a new
     * document, "Discard Draft" for a draft, and "Redact" otherwise. Callers stop on the empty
     * list, so this dialog is the only follow-up.
     */
    private List<DataValue> getEditedValues() {
        List<DataValue> values = detailController.getEditableFormData(true);
        if (values.isEmpty()) {
            DocumentState state = documentHelper.getDocumentState();
            boolean draft = state == DocumentState.DRAFT;
            String titleText = isNewDocument() ? "Cancel Edit" : (draft ? "Discard Draft" : "Redact");
            DialogInterface.OnClickListener onClickListener = (dlg, which) -> onDiscardPromptChoice(draft, dlg, which);
            DocumentDialogs.showNoDataDialog(activity, titleText, isNewDocument(), onClickListener);
        }
        return values;
    }

    /**
     * The state parameter carries the draft flag from getEditedValues. A new document closes with
     * no parked action, a draft is discarded, and anything else opens the redact prompt.
     */
    private void onDiscardPromptChoice(boolean state, DialogInterface dialog, int which) {
        if (isNewDocument()) {
            closeDocument(null);
        } else if (state) {
            discardDraft();
        } else {
            showRedactPrompt();
        }
    }

    /**
     * Compares sets of "path:value" keys and ignores null or empty values. For example, if the
     * original has a=1 and the form now has a=2, the key "a:2" is missing from the original set,
     * so the result is true. A field only cleared to empty adds no key and counts as unchanged.
     */
    private boolean hasUnsavedChanges() {
        final List<DataValue> modifiedValues = detailController.getEditableFormData(true);
        if (documentHelper.getHubData() == null || documentHelper.getHubData().getValues() == null) {
            // No data - consider any input as new
            for (DataValue dv : modifiedValues) {
                if (dv.getValue() != null && !dv.getValue().isEmpty()) {
                    return true; // Found new data
                }
            }
            return false; // No new data found
        }
        // Compare with original values
        final List<DataValue> originalValues = documentHelper.getHubData().getValues();
        final HashSet<String> originalSet = new HashSet<>();
        for (DataValue dv : originalValues) {
            if (dv.getValue() != null && !dv.getValue().isEmpty()) {
                originalSet.add(dv.getPath() + ":" + dv.getValue());
            }
        }
        final HashSet<String> removeFromModified = new HashSet<>();
        for (DataValue dv : modifiedValues) {
            if (dv.getValue() == null || dv.getValue().isEmpty()) {
                continue;
            }
            final String key = dv.getPath() + ":" + dv.getValue();
            removeFromModified.add(key);
        }
        removeFromModified.removeAll(originalSet);
        return !removeFromModified.isEmpty();
    }

    private boolean isNewDocument() {
        return detailController.getModel().getHubDocumentType() == 0;
    }

    /**
     * True for the four real document states of an existing document. It controls the eform
     * control item.
     */
    private boolean hasRevisionState() {
        if (isNewDocument()) {
            return false;
        }
        DocumentState state = documentHelper.getDocumentState();
        if (state == null) {
            return false;
        }
        switch (state) {
            case FINALISED:
            case PUBLISHED:
            case DRAFT:
            case REDACTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Offered for new documents, documents without a state, and editable states. Redacted and
     * unknown states hide it.
     */
    private boolean canShowEditOptions() {
        if (isNewDocument()) {
            return true;
        }
        DocumentState state = documentHelper.getDocumentState();
        if (state == null) {
            return true;
        }
        switch (state) {
            case FINALISED:
            case PUBLISHED:
            case DRAFT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the helper's hub data in step with a reloaded controller, so state-based checks and
     * the title use the new data.
     */
    public void onHubDataChanged(HubDetailController hubDetailController) {
        documentHelper.setHubData(hubDetailController.getHubData());
        updateTitle();
    }

    /**
     * Builds a separate helper for the hub id. On success, it assembles the returned model and
     * data sources and opens them as a new hub screen. No data does nothing, and a failure shows
     * the validation errors.
     */
    public static void openEditDocumentById(final String documentId, final String hubId, final String title, final CorePortalBaseActivity activity) {
        EditableFormDocumentHelper helper = new EditableFormDocumentHelper(activity, hubId, ServiceLocator.getInstance().getCurrentPatient());
        helper.editDocumentWithId(documentId, DocumentDialogs.DocumentAction.EDIT, false, new EditableFormDocumentHelper.FormCallback() {

            @Override
            public void onNoData() {

            }

            @Override
            public void onSuccess(boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults,
                                  List<APIDataSourceData> apiDataSources, DocumentDialogs.DocumentAction documentAction, int permission) {
                HubAssembly assembly = HubAssemblyRegistry.createFromDataSources(hubId, title, model, hubData, dataSourceResults, apiDataSources);
                activity.getAppSettings().openHubAssembly(activity, assembly, false, true);
            }

            @Override
            public void onFailure(boolean exit, DocumentResponse response) {
                DocumentDialogs.showWorkflowError(response.getValidationErrors(), null, null, activity);
            }
        });
    }

    /**
     * Shows the state name beside the title. A new document, or one without a state, leaves the
     * title as it is.
     */
    protected void updateTitle() {
        DocumentState state = documentHelper.getDocumentState();
        if (state != null && !isNewDocument()) {
            activity.setStatusTitle(title, state.name(), Color.parseColor("#10000000"));
        }
    }

    /**
     * Builds the control menu from the state. The revision entry is added only outside edit mode
     * with hub data loaded, and a draft offers discard only.
     */
    protected void onEformControlClicked() {
        if (isNewDocument()) {
            LogUtil.error(EditableFormController.class, "onEformControlClicked: incorrect state");
            return;
        }
        final boolean isSaving = detailController.isEditMode();

        boolean canRevision = !detailController.isEditMode() && !isSaving && documentHelper.getHubData() != null;
        DocumentState state = documentHelper.getDocumentState();
        if (state == null) {
            LogUtil.error(EditableFormController.class, "onEformControlClicked: incorrect state");
            return;
        }
        switch (state) {
            case PUBLISHED:
                if (canRevision) {
                    dialogs.showMenu("Published Document", DocumentDialogs.MenuItem2.FINALISE,
                        DocumentDialogs.MenuItem2.TOOL_DIVIDER, DocumentDialogs.MenuItem2.REDACT,
                        DocumentDialogs.MenuItem2.REVISION);
                } else {
                    dialogs.showMenu("Published Document", DocumentDialogs.MenuItem2.FINALISE,
                        DocumentDialogs.MenuItem2.TOOL_DIVIDER, DocumentDialogs.MenuItem2.REDACT);
                }
                break;
            case FINALISED:
                if (canRevision) {
                    dialogs.showMenu("Final Document", DocumentDialogs.MenuItem2.UNFINALISE, DocumentDialogs.MenuItem2.TOOL_DIVIDER,
                        DocumentDialogs.MenuItem2.REDACT,
                        DocumentDialogs.MenuItem2.REVISION);
                } else {
                    dialogs.showMenu("Final Document", DocumentDialogs.MenuItem2.UNFINALISE, DocumentDialogs.MenuItem2.TOOL_DIVIDER,
                        DocumentDialogs.MenuItem2.REDACT);
                }
                break;
            case DRAFT:
                dialogs.showMenu("Draft Document", DocumentDialogs.MenuItem2.DISCARD_DRAFT);
                break;
            case REDACTED:
            case UNKNOWN:
                LogUtil.error(EditableFormController.class, "showEditOptionsMenu: UNKNOWN action");
                break;
        }
    }

    /**
     * Protected so subclasses can point each lookup at other menu ids. onPrepareOptionsMenu uses
     * these lookups rather than the ids directly.
     */
    protected MenuItem findRevisionItem(Menu menu) {
        return menu.findItem(R.id.menuRevision);
    }

    protected MenuItem findEditOptionsItem(Menu menu) {
        return menu.findItem(R.id.menuEditOptions);
    }

    protected MenuItem findControlItem(Menu menu) {
        return menu.findItem(R.id.menuEformControl);
    }

    protected MenuItem findSaveItem(Menu menu) {
        return menu.findItem(R.id.menuSave);
    }

    protected MenuItem findUnredactItem(Menu menu) {
        return menu.findItem(R.id.menuUnredact);
    }

    /**
     * Shared success path for every helper call made here. When permission is above 0,
     * state-changing actions first wait for the dialogs' permission check. The finishing steps
     * then run when it reports back.
     */
    private class BaseFormCallback implements EditableFormDocumentHelper.FormCallback {
        @Override
        public void onNoData() {

        }

        @Override
        public final void onSuccess(final boolean saveToDb, final HubDetail model, final HubData hubData, final List<HubDataSourceResult> dataSourceResults,
                                    final List<APIDataSourceData> apiDataSources, final DocumentDialogs.DocumentAction documentAction, int permission) {
            if (permission > 0) {
                switch (documentAction) {
                    case SAVE:
                    case PUBLISH:
                    case FINALISE:
                    case UNFINALISE:
                    case REDACT:
                    case UNREDACT:
                        dialogs.checkPermissionAsync(permission, (result) -> retryAfterPermission(saveToDb, model, hubData, dataSourceResults, apiDataSources, result));
                        return;
                }
            }
            finishSuccess(saveToDb, model, hubData, dataSourceResults, apiDataSources);
        }

        /**
         * The steps run in order: store hub data when saveToDb is set, refresh the title and menu,
         * hide progress, and then run the subclass action. The subclass action therefore sees the
         * updated data.
         */
        protected void finishSuccess(boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            if (saveToDb && hubData != null) {
                detailController.setHubData(hubData);
            }
            updateTitle();
            activity.invalidateOptionsMenu();
            activity.hideProgress();
            onSuccessAction(EditableFormController.this, saveToDb, model, hubData, dataSourceResults, apiDataSources);
        }

        /**
         * Each callback class in this controller overrides this with its own follow-up step.
         */
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            throw new NullPointerException();
        }

        private void retryAfterPermission(boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources, Boolean result) {
            finishSuccess(saveToDb, model, hubData, dataSourceResults, apiDataSources);
        }

        /**
         * Shows the validation errors. Parked save and close actions stay stored, so a later
         * success can still run them.
         */
        @Override
        public void onFailure(boolean exit, DocumentResponse response) {
            DocumentDialogs.showWorkflowError(response.getValidationErrors(), null, null, activity);
        }
    }

    /**
     * Publish result: on success it clears the API cache and calls onPublished with the
     * pre-publish created flag. With no data it runs only the save cleanup.
     */
    class PublishCallback extends BaseFormCallback {
        private final boolean finalWasCreated;

        PublishCallback(EditableFormController editableFormController, boolean wasCreated) {
            this.finalWasCreated = wasCreated;
        }

        @Override
        public void onNoData() {
            runSaveCleanup();
        }

        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            activity.clearApiCache();
            onPublished(this.finalWasCreated);
        }
    }

    /**
     * Result of cancelEdit. Both success and failure end in onEditCancelled, so a parked close
     * action runs either way. Failure logs the response first.
     */
    class RefreshCallback extends BaseFormCallback {
        RefreshCallback(EditableFormController editableFormController) {
        }


        @Override
        public void onFailure(boolean exit, DocumentResponse response) {
            LogUtil.errorJson(EditableFormController.class, response);
            onEditCancelled();
        }

        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            savePendingPaths.clear();
            deleteUploadedFiles(discardPendingPaths);
            onEditCancelled();
        }
    }

    /**
     * Result of discardDraft: the save paths are dropped, the discard uploads are deleted, and
     * then the close action or finish runs.
     */
    class DiscardCallback extends BaseFormCallback {
        DiscardCallback(EditableFormController editableFormController) {
        }


        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            savePendingPaths.clear();
            deleteUploadedFiles(discardPendingPaths);
            closeActivity();
        }
    }

    /**
     * Result of redactDocument. It only calls the onRedacted hook after the shared success steps.
     */
    class RedactCallback extends BaseFormCallback {
        RedactCallback(EditableFormController editableFormController) {
        }


        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            onRedacted();
        }
    }

    /**
     * Result of unRedactDocument. It only calls the onUnredacted hook.
     */
    class UnredactCallback extends BaseFormCallback {
        UnredactCallback(EditableFormController editableFormController) {
        }


        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            onUnredacted();
        }
    }

    /**
     * Result of saveDocumentValues. The lock flag becomes onSaved's exitAfterSave. The file
     * cleanup is the reverse of DiscardCallback, and no data runs only the save cleanup.
     */
    class SaveCallback extends BaseFormCallback {
        final boolean lock;
        final boolean wasCreated;

        SaveCallback(EditableFormController editableFormController, boolean lock, boolean wasCreated) {
            this.lock = lock;
            this.wasCreated = wasCreated;
        }


        @Override
        public void onNoData() {
            runSaveCleanup();
        }

        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            activity.clearApiCache();
            discardPendingPaths.clear();
            deleteUploadedFiles(savePendingPaths);
            onSaved(this.lock, this.wasCreated);
        }
    }

    /**
     * Result of the finalise state change. It only calls the onFinalised hook.
     */
    class FinaliseCallback extends BaseFormCallback {
        FinaliseCallback(EditableFormController editableFormController) {
        }


        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            onFinalised();
        }
    }

    /**
     * Result of the unfinalise state change, which moves the document back to PUBLISHED. It only
     * calls the onUnfinalised hook.
     */
    class UnfinaliseCallback extends BaseFormCallback {
        UnfinaliseCallback(EditableFormController editableFormController) {
        }


        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            onUnfinalised();
        }
    }

    /**
     * Result of editDocument. onEditRequested still checks for a redacted state before entering
     * edit mode.
     */
    class EditCallback extends BaseFormCallback {
        EditCallback(EditableFormController editableFormController) {
        }

        @Override
        void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            onEditRequested();
        }
    }

    /**
     * Result of createDocument. It enters edit mode through onCreated.
     */
    class CreateCallback extends BaseFormCallback {
        CreateCallback(EditableFormController editableFormController) {
        }

        @Override
        public void onSuccessAction(EditableFormController editableFormController, boolean saveToDb, HubDetail model, HubData hubData, List<HubDataSourceResult> dataSourceResults, List<APIDataSourceData> apiDataSources) {
            onCreated();
        }
    }

    /**
     * The field is cleared before running, so a cleanup that triggers another save path runs only
     * once.
     */
    final void runSaveCleanup() {
        if (pendingSaveCleanup != null) {
            Runnable cleanup = pendingSaveCleanup;
            pendingSaveCleanup = null;
            cleanup.run();
        }
    }

    /**
     * Deletes each path on the server asynchronously. The loop walks a copy because each success
     * removes its path from the set passed in. On success the cached image is also deleted. A
     * failed delete is logged and its path stays in the set for a later call. Requests run with UI
     * notification off and request logging on.
     */
    final void deleteUploadedFiles(final HashSet<String> paths) {
        HashSet<String> pathsCopy = new HashSet<>(paths);
        final ImageServerFileManager fileManager = new ImageServerFileManager(activity);
        for (final String path :  pathsCopy) {
            ApiTask<DeleteFileResponse> request = new DeletePrivate(path);
            ApiControl apiControl = request.getApiControl();
            apiControl.notifyOnUi = false;
            apiControl.logRequests = true;
            request.callAsync(activity, new ApiTask.ResultCallback<DeleteFileResponse>() {
                @Override
                public void onSuccess(DeleteFileResponse result) {
                    if (!result.getSuccess()) {
                        LogUtil.error(EditableFormController.class, result.getErrorMessage());
                        return;
                    }
                    fileManager.deleteCachedImage(path);
                    paths.remove(path);
                }
            });
        }
    }

    /**
     * All edit-mode changes made here go through this method, so a subclass can override it in one
     * place.
     */
    protected void setEditMode(boolean editMode) {
        detailController.setEditMode(editMode);
    }
}

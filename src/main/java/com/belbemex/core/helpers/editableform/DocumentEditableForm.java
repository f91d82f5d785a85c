/*
 * Document form shown inside a split list/detail screen, built on EditableFormController.
 * createNewDocument asks an EditableFormDocumentHelper to create a document of the chosen type.
 * From what the helper returns it builds a hub assembly and a detail controller, then hands a new
 * form to the caller's callback; a null detail counts as cancellation. Once created, the form
 * passes its save, publish, finalise, close and delete events to the split controller. It also
 * gates menu items and swipe refresh on that controller's edit and delete rights and on the
 * document's state.
 */
package com.belbemex.core.helpers.editableform;

import android.view.Menu;

import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.components.containers.NewDocTypes;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.document.DocumentResponse;
import com.belbemex.core.models.document.DocumentState;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.containers.detailview.UIHubDetailView;

import java.util.List;

import unnamed.BaseSplitController;
import unnamed.HubDetailController;
import unnamed.ServiceLocator;

public class DocumentEditableForm extends EditableFormController {

    /**
     * Lets the caller of createNewDocument receive the outcome: a ready form with its detail
     * controller, a failure response through onDocumentSaved, or cancellation.
     */
    public interface DocumentEditableFormCallback {
        void onDocumentReady(DocumentEditableForm form, HubDetailController detailController);
        void onDocumentSaved(DocumentResponse response);
        void onDocumentCancelled();
    }

    public static void createNewDocument(final BaseSplitController formController, final CorePortalBaseActivity activity, NewDocTypes newDocType,
                                         final DocumentEditableFormCallback callback) {

        final String hubSchemaId = newDocType.getHubSchemaId();
        final String displayText = newDocType.getDisplayText();

        // The helper is tied to the current patient from the service locator, and the same helper
        // instance is passed into the new form's constructor below.
        final EditableFormDocumentHelper docHelper = new EditableFormDocumentHelper(activity, hubSchemaId, ServiceLocator.getInstance().getCurrentPatient());
        // When the helper reports a document id, that document is reopened for editing by id with
        // the same schema id and display text.
        docHelper.setListener(new EditableFormDocumentHelper.DocumentIdListener() {
            @Override
            public void onDocumentId(String documentId) {
                EditableFormController.openEditDocumentById(documentId, hubSchemaId, displayText, activity);
            }
        });

        DocumentDialogs.DocumentAction documentAction = DocumentDialogs.DocumentAction.CREATE;
        docHelper.createDocument(documentAction, new EditableFormDocumentHelper.FormCallback() {

            @Override
            public void onSuccess(boolean fromCache, HubDetail hubDetail, HubData hubData, List<HubDataSourceResult> dataSources, List<APIDataSourceData> apiDataSources, DocumentDialogs.DocumentAction action, int documentRevisionId) {
                // A null detail means the create produced no form, so the caller is told it was
                // cancelled and no view is built.
                if (hubDetail == null) {
                    callback.onDocumentCancelled();
                    return;
                }

                // The assembly combines the detail layout with its hub data and both kinds of data
                // source results, keyed by the document type's schema id.
                HubAssembly hubAssembly = HubAssemblyRegistry.createFromDataSources(hubSchemaId, displayText, hubDetail, hubData, dataSources, apiDataSources);

                UIHubDetailView hubDetailView = new UIHubDetailView(activity);
                HubDetailController hubDetailController = new HubDetailController(hubAssembly, hubDetailView, false);

                DocumentEditableForm newForm = new DocumentEditableForm(formController, activity, displayText, hubDetailController, docHelper);

                callback.onDocumentReady(newForm, hubDetailController);
            }

            @Override
            public void onFailure(boolean exit, DocumentResponse documentResponse) {
                // Failures reach the caller through onDocumentSaved, carrying the helper's
                // response.
                callback.onDocumentSaved(documentResponse);
            }

            @Override
            public void onNoData() {
            }
        });
    }


    /**
     * Split list/detail controller that receives this form's save, close and delete events and
     * supplies the canEdit and canDelete checks.
     */
    private final BaseSplitController formController;

    /**
     * Called only from createNewDocument. Unlike the public constructor, it takes the document
     * helper and registers this form as the detail controller's editable-form helper.
     */
    private DocumentEditableForm(BaseSplitController formController, CorePortalBaseActivity activity, String displayText, HubDetailController hubDetailController, EditableFormDocumentHelper docHelper) {
        super(activity, displayText, hubDetailController, docHelper);

        this.formController = formController;

        hubDetailController.setEditableFormHelper(this);

    }

    /**
     * Wraps an existing detail controller without passing a document helper or registering this
     * form on it.
     */
    public DocumentEditableForm(BaseSplitController formController, CorePortalBaseActivity baseActivity, HubDetailController hubDetailController, String displayTextIn) {
        super(baseActivity, displayTextIn, hubDetailController);

        this.formController = formController;
    }

    @Override
    protected void onCreated() {
    }

    // The split view's save, publish and close steps run after the form's own.
    @Override
    protected void onPublished(boolean wasCreated) {
        super.onPublished(wasCreated);
        saveDocument();
    }

    @Override
    protected void onSaved(boolean exitAfterSave, boolean wasCreated) {
        // After the base save, exitAfterSave picks the split-controller call: true runs
        // saveDocumentAndExit(false), false runs saveDocumentDraft.
        super.onSaved(exitAfterSave, wasCreated);
        if (exitAfterSave) {
            saveDocumentAndExit(false);
        } else {
            saveDocumentDraft();
        }
    }

    @Override
    protected void onEditCancelled() {
        // A pending discard takes priority; only when runPendingDiscard returns false is the
        // detail closed in the split view.
        if (!runPendingDiscard()) {
            onDocumentClose();
        }
    }

    @Override
    protected void closeActivity() {
        // Same priority as onEditCancelled, but the fallback clears the split view's current
        // detail instead of closing it.
        if (!runPendingDiscard()) {
            onDocumentDelete();
        }
    }

    protected void saveDocument() {
        // Passes the detail controller and its schema id to the split controller with autoClose
        // false; saveDocumentDraft makes the same call.
        formController.onDocumentDeleted(detailController, detailController.getHubSchemaId(), false);
    }

    protected void saveDocumentAndExit(boolean autoClose)
    {
        formController.onDocumentDeleted(detailController, detailController.getHubSchemaId(), autoClose);
    }

    @Override
    protected void onFinalised() {
        // After finalising, the split view's list is reloaded; onUnfinalised does the same.
        formController.reloadList();
    }

    protected void saveDocumentDraft() {
        formController.onDocumentDeleted(detailController, detailController.getHubSchemaId(), false);
    }

    @Override
    protected void onUnfinalised() {
        formController.reloadList();
    }


    protected void onDocumentClose() {
        formController.onDetailClosed(detailController);
    }

    @Override
    protected void onEformControlClicked() {
        // Users without delete rights get a state-specific menu: a published document offers only
        // FINALISE and a finalised one only UNFINALISE. Any other state, a null state, or having
        // delete rights falls through to the base menu.
        if (!formController.canDelete()) {
            DocumentState state = documentHelper.getDocumentState();

            if (state != null) {
                switch (state) {
                    case PUBLISHED:
                        dialogs.showMenu("Published Document", DocumentDialogs.MenuItem2.FINALISE);
                        return;
                    case FINALISED:
                        dialogs.showMenu("Final Document", DocumentDialogs.MenuItem2.UNFINALISE);
                        return;
                }
            }

        }
        super.onEformControlClicked();
    }

    protected void onDocumentDelete() {
        formController.clearCurrentDetail();
    }
    @Override
    protected void setEditMode(boolean isEditMode) {
        super.setEditMode(isEditMode);


        // Pull-to-refresh on the list is on only while viewing and online; editing or offline mode
        // turns it off. For example, leaving edit mode while online gives !false && !false, which
        // enables it.
        formController.setSwipeRefreshEnabled(!isEditMode && !activity.isOfflineMode());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu, Boolean showDiscard, Boolean clearSearch) {
        boolean super_onPrepareMenu = super.onPrepareOptionsMenu(menu, showDiscard, clearSearch);

        boolean canEdit = formController.canEdit();
        boolean canDelete = formController.canDelete();

        // Without edit rights the edit item is hidden, whatever the base menu set.
        if (!canEdit) findEditOptionsItem(menu).setVisible(false);

        DocumentState state = documentHelper.getDocumentState();
        // Without delete rights, a draft also loses the control item; published and finalised
        // documents keep it for the menu in onEformControlClicked.
        if (canDelete == false && state != null)
        {
            if (state == DocumentState.DRAFT) {
                findControlItem(menu).setVisible(false);
            }
        }

        // The base result is returned unchanged, whatever items were hidden here.
        return super_onPrepareMenu;
    }
}

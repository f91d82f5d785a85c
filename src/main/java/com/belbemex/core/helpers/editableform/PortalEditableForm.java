package com.belbemex.core.helpers.editableform;

import android.view.Menu;

import com.belbemex.core.ui.CorePortalBaseActivity;

import unnamed.HubDetailController;

public class PortalEditableForm extends EditableFormController {



    public PortalEditableForm(CorePortalBaseActivity baseActivity, String displayTextIn, HubDetailController hubDetailController) {
        super(baseActivity, displayTextIn, hubDetailController);
    }


    @Override
    protected void onDocumentClose() {
        super.onDocumentClose();
        // finish() does not end the activity synchronously, so onFormClosed() still runs while the
        // activity is alive.
        activity.finish();
        onFormClosed();
    }

    @Override
    protected void onDocumentDelete() {
        super.onDocumentDelete();
        activity.finish();
        onFormClosed();
    }

    @Override
    public boolean onPrepareMenu(Menu menu, Boolean showDiscard, Boolean clearSearch) {
        // The creation hook runs on every menu preparation, before the parent builds the menu.
        onCreateDocumentHook();

        return super.onPrepareMenu(menu, showDiscard, clearSearch);
    }
}

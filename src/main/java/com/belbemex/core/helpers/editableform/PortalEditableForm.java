/*
 * Editable form for the portal screen that, after the base class handles a cancelled edit or a
 * close, also finishes the hosting activity.
 */
package com.belbemex.core.helpers.editableform;

import com.belbemex.core.ui.CorePortalBaseActivity;

import unnamed.HubDetailController;

public class PortalEditableForm extends EditableFormController {



    public PortalEditableForm(CorePortalBaseActivity baseActivity, String displayTextIn, HubDetailController hubDetailController) {
        super(baseActivity, displayTextIn, hubDetailController);
    }


    @Override
    protected void onEditCancelled() {
        super.onEditCancelled();
        // Closing the edit also closes the portal's document screen.
        activity.finish();
    }

    @Override
    protected void closeActivity() {
        // Finishing follows the base close, in the same order as onEditCancelled.
        super.closeActivity();
        activity.finish();
    }
}

/*
 * Builds and shows the alert dialogs, popup menus and bottom sheets used while viewing or editing
 * a document. Static helpers report permission, instance-limit, lock, workflow and load errors,
 * and they return user choices through DialogInterface listeners or ResultListener callbacks. An
 * instance bound to a CoreBaseActivity shows the action menu: showMenu filters the MenuItem2
 * values and builds one view with buildMenuView, then shows it either as a bottom sheet or as a
 * popup anchored to the menuAnchor view. A tap on an item goes through handleItemClick, which
 * closes the menu, may ask for confirmation, and then reports to the ActionCallback set with
 * setCallback; closing the menu without a choice reports onDismiss instead.
 */
package com.belbemex.core.helpers.editableform;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.PopupHelper;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.document.DocumentResponse;
import com.belbemex.core.models.document.EditDocumentResponse;
import com.belbemex.core.models.shared.ValidationError;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.containers.detailview.DataValueBrowser;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.DataValueTree;
import unnamed.DataValueTreeFragment;

public class DocumentDialogs {
    private final CoreBaseActivity activity;
    /**
     * Set by showBottomSheet and read by handleItemClick; it stays null until a bottom sheet has
     * been shown.
     */
    private BottomSheetDialog sheet;
    /**
     * Set by showPopupMenu from PopupHelper, and dismissed in handleItemClick when an item is
     * tapped.
     */
    private PopupWindow popup;
    /**
     * Blue used for the button text of non-destructive actions in the lock dialogs.
     */
    private static final int accentColor = Color.parseColor("#5997F2");
    /**
     * Receives menu results; while it is null, dispatchAction drops both actions and dismissals.
     */
    private DocumentDialogs.ActionCallback callback;

    DocumentDialogs(final CoreBaseActivity activity){
        this.activity = activity;
    }

    //region ACTION CALLBACK AND ACTIONS
    interface ActionCallback {
        /**
         * Called with the chosen item, after the confirmation dialog for items that need one.
         */
        void onAction(@NonNull MenuItem2 item);
        /**
         * Called when the menu closes without a tapped item.
         */
        void onDismiss();
    }


    /**
     * Menu entries; label is both the row text and the key that keeps entries unique in showMenu,
     * and color is the row's text color.
     */
    enum MenuItem2 {
        DISCARD_DRAFT("Discard draft", Color.RED),
        FINALISE("Mark as Final", Color.BLACK),
        UNFINALISE("Unfinalise", Color.GRAY),
        REDACT("Redact Document", Color.RED),
        UNREDACT("Unredact Document", Color.RED),
        SAVE("Save", Color.BLACK),
        SAVE_EXIT("Save and Exit", Color.BLACK),
        SAVE_LOCK("Save and Keep Locked", Color.BLACK),
        PUBLISH("Publish Document", Color.BLACK),
        REVISION("Revision", Color.BLACK, true),
        /**
         * Not a clickable entry: buildMenuView draws it as a one-pixel gray line in the popup and
         * skips it in the bottom sheet.
         */
        TOOL_DIVIDER("-", Color.TRANSPARENT);

        private final String label;
        private final int color;
        /**
         * When true, the item is left out of the popup menu and appears only in the bottom sheet.
         */
        private final boolean compactHidden;

        MenuItem2(String label, int color) {
            this(label, color, false);
        }

        MenuItem2(String label, int color, boolean compactHidden) {
            this.label = label;
            this.color = color;
            this.compactHidden = compactHidden;
        }
    }

    /**
     * Document operations named in the error and lock dialogs.
     */
    enum DocumentAction {
        CREATE("Created", "Create"),
        EDIT("Edited", "Edit"),
        SAVE("Saved", "Save"),
        PUBLISH("Published", "Publish"),
        FINALISE("Finalised", "Finalise"),
        UNFINALISE("Unfinalised", "Unfinalise"),
        DISCARD_DRAFT("Discarded", "Discard"),
        REDACT("Redacted", "Redact"),
        UNREDACT("Unredacted", "Unredact"),
        CANCEL_EDIT("Cancelled", "Cancel");

        /**
         * Fills the "cannot be %s" messages; for example, FINALISE gives "cannot be Finalised".
         */
        private final String pastTense;
        /**
         * Fills the "Unable to %s" messages and is the positive button text of the lock dialog.
         */
        @NonNull public final String verb;

        DocumentAction(String pastTense, String verb) {
            this.pastTense = pastTense;
            this.verb = verb;
        }
    }
    //endregion

    static void showPermissionError(@NonNull DocumentAction action, @NonNull CoreBaseActivity activity){
        String message;

        // Picks the message per action; EDIT and SAVE share one text, and any action not listed,
        // such as CANCEL_EDIT, shows the dialog with an empty message.
        switch(action) {
            case CREATE:
                message = "You do not have permission to create document of this type.";
                break;
            case FINALISE:
                message = "You do not have permission to mark this document as Final.";
                break;
            case UNFINALISE:
                message = "You do not have permission to mark this document as no longer Final.";
                break;
            case EDIT:
                message = "You do not have permission to edit the information of this document.";
                break;
            case SAVE:
                message = "You do not have permission to edit the information of this document.";
                break;
            case REDACT:
                message = "You do not have permission to redact this document.";
                break;
            case UNREDACT:
                message = "You do not have permission to revert the redaction on this document.";
                break;
            case DISCARD_DRAFT:
                message = "You do not have permission to discard draft created by other users.";
                break;
            case PUBLISH:
                message = "You do not have permission to publish this document.";
                break;
            default:
                message = "";
        }

        // The only button is OK, which just closes the dialog, so nothing is reported back to the
        // caller.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Insufficient Permission")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    static void showInstanceError(
            @NonNull DocumentAction action,
            @Nullable DialogInterface.OnClickListener editListener,
            @NonNull CoreBaseActivity activity,
            DocumentResponse response) {
        String message;
        // Default title, kept for UNFINALISE and UNREDACT; every other branch replaces it.
        String title = "Publish Limit Reached";

        switch(action) {
            case CREATE:
                // For CREATE, a detail view whose instance mode is 1 gets the draft-limit text;
                // any other response, a null detail view or another mode falls through to the
                // already-exists text.
                if (response instanceof EditDocumentResponse) {
                    EditDocumentResponse editResponse = (EditDocumentResponse)response;
                    if (editResponse.getHubDetailView() != null) {
                        if (editResponse.getHubDetailView().getHubDocumentInstanceMode() == 1) {
                            title = "Cannot Create Another Draft";
                            message = "Only one draft document of this type can exist at any one time.";
                            break;
                        }
                    }
                }
                title = "Document Already Exists";
                message = "You cannot create a new document of this type as one already exists.";
                break;
            case PUBLISH:
                title = "Cannot Create Another Non-Final Document";
                message = "Only one non final (draft or published) document of this type can exist at any one time";
                break;
            case UNFINALISE:
                message = "Reverting this document from being Final would mean too many active published documents of this type exist.";
                break;
            case UNREDACT:
                message = "Reverting the redaction on this document would mean too many active published documents of this type exist.";
                break;
            default:
                title = "Document Already Exists";
                message = "Only one version of this document can be active at any one time";
                // Unlisted actions still show a generic message, and they are also written to the
                // error log with the action name.
                LogUtil.error(DocumentDialogs.class,"showInstanceError: show not happen."+action);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        // With an edit listener, the dialog offers to open the existing document: the question is
        // appended, Edit calls the listener and Cancel just closes.
        if (editListener != null) {
            message += "\n\nDo you want to edit the document that already exists?";
            builder.setPositiveButton("Edit", editListener).setNegativeButton("Cancel", null);
        } else {
            builder.setPositiveButton("OK", null);
        }

        builder.setTitle(title)
                .setMessage(message)
                .create()
                .show();
    }

    static void showNoDataDialog(@NonNull CorePortalBaseActivity activity,@NonNull String state,
                                 boolean hasFiles, DialogInterface.OnClickListener onClickYes){
        final String withFilesMessage ="There is no data, so no action has occurred";
        final String withoutFilesMessage ="The document you are attempting save contains no data.";
        // When hasFiles is true, the title is "No Data" with the first message; otherwise the
        // longer title goes with the second message.
        final String title = hasFiles ? "No Data": "Document contains no information" ;

        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(hasFiles ?withFilesMessage:withoutFilesMessage)
                .setPositiveButton(state,onClickYes)
                .setNeutralButton("Cancel",null)
                .show();
    }

    static void showLoadError(@NonNull DocumentAction action,@NonNull CorePortalBaseActivity activity) {
        // The action verb fills the sentence; for example, EDIT gives "Unable to Edit."
        final String message = String.format("Unable to %s. This document might not exist or is no longer available.", action.verb);
        new androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit closes the whole activity, since the document cannot be shown.
                    activity.finish();
                }
            })
            .create()
            .show();
    }

    static void showWorkflowError(List<ValidationError> errors, @Nullable DialogInterface.OnClickListener retryListener,
                                  @Nullable DialogInterface.OnClickListener continueOrCancelListener, @NonNull CorePortalBaseActivity activity){

        String message = "";

        // A null or empty list gives a generic text; otherwise each error message goes on its own
        // line, so the text begins with a newline.
        if (errors == null || errors.isEmpty()) {
            message = "A workflow has failed to run.";
        }
        else {
            for (ValidationError error: errors) {
                message += "\n" + error.getMessage();
            }
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Workflow Error")
                .setMessage(message);

        // Retry appears only with a retry listener; the neutral button is Continue with the given
        // listener, or a plain Cancel when there is none.
        if (retryListener != null) {
            builder.setPositiveButton("Retry", retryListener);
        }
        if (continueOrCancelListener != null) {
            builder.setNeutralButton("Continue", continueOrCancelListener);
        }
        else {
            builder.setNeutralButton("Cancel", null);
        }

        builder.create()
                .show();
    }

    static void showLockedDocument(@NonNull DocumentAction action, int currentLockState, String user, Date lockedOn,
                                   @NonNull DialogInterface.OnClickListener lockOverrideConfirmListener,
                                   @NonNull CoreBaseActivity activity){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The text starts with a string resource, adds the locking user and the date when known,
        // and ends with a period.
        stringBuilder.append(activity.getString(ResourceIds.tip_document_lock_any_1));

        if(user != null) {
            // The user name is HTML-escaped before it is placed in the markup, so characters such
            // as < or & show as text and are not read as tags.
            stringBuilder.append(Html.fromHtml(String.format("<br/>by <font color='#ffffff'>%s</font>",TextUtils.htmlEncode(user))));
        }

        if(lockedOn != null) {
            stringBuilder.append(Html.fromHtml(String.format("<br/>on <font color='#ffffff'>%s</font>",DateUtils.DATE_TIME_FORMAT.format(lockedOn))));
        }
        stringBuilder.append(".");

        @SuppressLint("InflateParams")
        View v = activity.getLayoutInflater().inflate(R.layout.lockDialog, null);
        TextView t = v.findViewById(R.id.lockMessage);
        t.setText(stringBuilder);

        // The dialog carries the built lock text in the custom view, and it also sets a question
        // as its message according to the lock state.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.DIALOG_THEME);
        // lock state 1 means the previous lock has expired; any state other than 0, 1 or 2 sets no message
        switch(currentLockState) {
            case 1:
                builder.setMessage(String.format("This document was locked previously, but the lock has been expired.\n\n%s this document?", action.verb));
                break;
            case 0:
            case 2:
                builder.setMessage(String.format("This document has been locked and cannot be %s. Do you want to try override the lock?", action.pastTense));
                break;
        }
        androidx.appcompat.app.AlertDialog lockErrorDialog = builder
                .setTitle("Document Locked")
                .setView(v)
                .setPositiveButton(action.verb, lockOverrideConfirmListener)
                .setNegativeButton("Cancel", null)
                .create();

        lockErrorDialog.show();

        int textColor;

        // Destructive actions get a red confirm button; every other action, listed or not, gets
        // the accent blue.
        switch (action){
            case REDACT:
            case UNREDACT:
            case DISCARD_DRAFT:
                textColor = Color.RED;
                break;
            case SAVE:
            case FINALISE:
            case UNFINALISE:
            case EDIT:
                textColor = accentColor;
                break;
            default:
                textColor = accentColor;
        }
        
        // The buttons are read only after show, since AlertDialog creates its buttons when it is
        // shown; getButton returns null before that.
        Button positiveButton = lockErrorDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = lockErrorDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(textColor);
        negativeButton.setTextColor(Color.WHITE);
    }

    static void showOverrideDeniedDialog(@NonNull CoreBaseActivity activity){
        androidx.appcompat.app.AlertDialog d = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.DIALOG_THEME)
                .setTitle("Document Locked")
                .setMessage("You do not have permission to override the lock.")
                .setPositiveButton("OK", null)
                .create();
        d.show();
        // The color is set after show for the same reason: the button exists only once the dialog
        // is shown.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
    }

    static void showRedactDialog(@NonNull final CorePortalBaseActivity activity, @NonNull final ResultListener<String> listener) {
        @SuppressLint("InflateParams")
        View v = activity.getLayoutInflater().inflate(R.layout.redactDialog, null);
        // The reason field from the inflated layout, read when Redact is pressed.
        final EditText editText = v.findViewById(R.id.redactReason);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reason = editText.getText().toString();
                // The raw text is passed on; Redact cannot be pressed while the field is empty.
                listener.onResult(reason);
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Redact this document")
                .setView(v)
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton("Redact", onClickListener)
                .create();

        dialog.show();

        // The watcher is added after show so that dialog.getButton returns the created button;
        // each edit enables Redact only when the text has at least one character.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(s!=null && s.length()>0);
            }
        });

        Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // Starts disabled because the field is empty when the dialog opens.
        btn.setEnabled(false);

        // A ColorStateList uses the first state set that matches; the empty set matches any state,
        // so it must stay last to give gray when disabled, while the enabled state shows red.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_enabled},
                new int[]{}
        };

        int[] colors = new int[] {
                Color.RED,
                Color.GRAY
        };

        ColorStateList myList = new ColorStateList(states, colors);
        btn.setTextColor(myList);
    }

    static void showRedactedError(@NonNull DocumentAction action, @NonNull CorePortalBaseActivity activity){
        // The past tense fills the sentence; for example, SAVE gives "cannot be Saved".
        final String message = String.format("The document has been redacted and cannot be %s",action.pastTense);

        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Builds a vertical list of tappable rows inside a ScrollView of the given width; each row
     * carries its MenuItem2 as a tag, and every tap goes to handleItemClick. Rows follow the map's
     * iteration order, so showMenu passes a LinkedHashMap to keep the order in which items were
     * added. useFooter adds the gray line under the title and turns TOOL_DIVIDER entries into
     * lines.
     */
    private ScrollView buildMenuView(String title, Context context, HashMap<String,MenuItem2> items, int width, boolean useFooter){
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rootLayout = new LinearLayout(context);

        //region create root layout
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        //endregion

       //region on click listener
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set on each row below tells which item was tapped.
                MenuItem2 item = (MenuItem2)v.getTag();
                handleItemClick(item);
            }
        };
        //endregion

        //region create header
        if(title != null) {
            // A null title gives no header; otherwise the title uses the row layout in light gray
            // with no click listener, so it cannot be tapped.
            @SuppressLint("InflateParams")
            TextView header = (TextView) inflater.inflate(R.layout.menuItem, null);
            header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            header.setText(title);
            header.setTextColor(Color.LTGRAY );
            rootLayout.addView(header);

            if(useFooter){
                View divider = new View(context);
                divider.setBackgroundColor(Color.GRAY);
                rootLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        //endregion

        for(Map.Entry<String,MenuItem2> e: items.entrySet()){
            String key = e.getKey();
            MenuItem2 value = e.getValue();

            if(value==MenuItem2.TOOL_DIVIDER){
                if(useFooter) {
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.GRAY);
                    rootLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
                continue;
            }

            @SuppressLint("InflateParams")
            TextView action = (TextView) inflater.inflate(R.layout.menuItem, null);
            action.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            action.setTextColor(value.color);
            action.setText(key);
            action.setTag(value);
            action.setOnClickListener(onClickListener);
            rootLayout.addView(action);
        }

        ScrollView scrollView = new ScrollView(context);
        // The given width applies to the inner layout: at most 250 dp in the popup, MATCH_PARENT
        // in the bottom sheet.
        scrollView.addView(rootLayout, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    /**
     * The model is set before refresh so the browser view is filled when the fragment is returned.
     * Callers take the view through getView.
     */
    final DataValueTreeFragment createBrowser (@NonNull DataValueTree model){
        DataValueBrowser view = new DataValueBrowser(activity);

        DataValueTreeFragment treeFragment = new DataValueTreeFragment();
        treeFragment.setView(view);
        treeFragment.setModel(model);
        treeFragment.refresh();

        return treeFragment;
    }

    //region SHOW MENU
    private void dispatchAction(@Nullable MenuItem2 item){
        // A null item stands for a dismissal with no choice; with no callback set, both cases are
        // ignored.
        if(callback != null) {
            if (item != null) {
                callback.onAction(item);
            } else {
                callback.onDismiss();
            }
        }
    }

    private void onPopupDismissed(){
        dispatchAction(null);
    }

    private void onSheetDismissed(@SuppressWarnings("unused") DialogInterface dialog){
        dispatchAction(null);
    }

    private void showPopupMenu(String title, View anchor, HashMap<String,MenuItem2> items){
        Context context = activity;
        Point screen = ViewUtils.getScreenSize(activity);

        // 250 dp in pixels, capped at the screen width; for example, if dpToPx(250) returns 750
        // and the screen is 600 px wide, the menu is 600 px wide.
        int width = DensityScaler.dpToPx(250) >  screen.x? screen.x: DensityScaler.dpToPx(250);

        ScrollView scrollView= buildMenuView(title, context, items, width, true);
        scrollView.setBackgroundResource(R.drawable.popupBackground);
        // Shown at the top right relative to the anchor with no offset; PopupHelper does the exact
        // placement.
        popup = PopupHelper.showAtLocation(anchor, scrollView,Gravity.RIGHT | Gravity.TOP,0, 0);
        // Dismissing the popup without a choice reports onDismiss; handleItemClick removes this
        // listener first, so a tap is not reported twice.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
            }
        });
    }

    private void showBottomSheet(final String title, final HashMap<String,MenuItem2> items) {
        Point screen = ViewUtils.getScreenSize(activity);

        ScrollView scrollView = buildMenuView(title, activity, items, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // At least 40% of the screen height; for example, 800 px on a screen 2000 px tall.
        scrollView.setMinimumHeight((int)(screen.y*.4));

        int padding = DensityScaler.dpToPx(12);
        scrollView.setPadding(padding, padding, padding, padding);

        // A new sheet is made on each call and replaces the field, so handleItemClick dismisses
        // the latest one.
        sheet = new BottomSheetDialog(activity);
        sheet.setContentView(scrollView);
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onSheetDismissed(dialog);
            }
        });
        sheet.show();
    }

    void showMenu(String title, MenuItem2... menuItems){
        // The menu style follows activity.isDebugBuild(): true gives the bottom sheet and false
        // gives the popup.
        boolean bottomSheet = activity.isDebugBuild();

        // Keyed by label in insertion order, so passing the same item twice leaves one row;
        // compactHidden items are kept only for the bottom sheet.
        LinkedHashMap<String,MenuItem2> items = new LinkedHashMap<>();
        for(MenuItem2 item:menuItems){
            if(!item.compactHidden  || bottomSheet) {
                items.put(item.label, item);
            }
        }

        if(bottomSheet){
            showBottomSheet(title, items);
        }
        else{
            // The popup anchors to a view with id menuAnchor in the activity's layout.
            final View anchor = activity.findViewById(R.id.menuAnchor);
            showPopupMenu(title, anchor, items);
        }
    }

    void handleItemClick (MenuItem2 item){
        // Listeners are cleared before each dismiss so that closing the menu here does not also
        // send onDismiss; without this, the callback would get both the action and a dismissal.
        if(sheet != null) {
            sheet.setOnDismissListener(null);
            sheet.dismiss();
        }

        if(popup != null) {
            popup.setOnDismissListener(null);
            popup.dismiss();
        }

        // Discard, finalise, unfinalise and unredact ask for confirmation first; all other items,
        // REDACT included, go straight to the callback.
        switch (item) {
            case DISCARD_DRAFT:
                confirmAction(item, "Are you sure you want to discard the draft?");
                break;
            case FINALISE:
                confirmAction(item, "Are you sure you want to finalise the document?");
                break;
            case UNFINALISE:
                confirmAction(item, "Are you sure you want to mark the document as not finalised?");
                break;
            case UNREDACT:
                confirmAction(item,"Are you sure you want to unredact the document?");
                break;
            default:
                dispatchAction(item);
        }
    }

    void setCallback(DocumentDialogs.ActionCallback callback){
        this.callback = callback;
    }

    private void confirmAction(final MenuItem2 item, String message){
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Confirmation")
                .setMessage(message)
                .setPositiveButton(item.label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatchAction(item);
                    }
                })
                .setNegativeButton(ResourceIds.cancel, null)
        .create().show();
    }

    //endregion

    void showUnsavedChangesChoice(@NonNull DialogInterface.OnClickListener choiceCallback, boolean showMessage){
        String message = "You currently have unsaved changes. What do you wish to do?";
        if (showMessage) {
            // The note about uploaded images is added only when showMessage is true.
            message += "\n\nIf you discard changes, any images that have been uploaded but not saved will be reverted.";
        }

        // Save Changes and Discard Changes call the same listener, which tells them apart by the
        // which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE); Keep Editing only closes the
        // dialog.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Unsaved Changes")
                .setMessage(message)
                .setPositiveButton("Save Changes", choiceCallback)
                .setNegativeButton("Discard Changes", choiceCallback)
                .setNeutralButton("Keep Editing", null)
                .create()
                .show();
    }

    public static void showUnsavedChangesDialog(Activity activity, final DialogInterface.OnClickListener listener){
        // Continue calls the listener; Cancel closes with no callback.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Unsaved Changes")
                .setMessage ("You currently have unsaved changes. Unsaved data will lost.")
                .setPositiveButton("Continue", listener)
                .setNeutralButton("Cancel", null)
                .create()
                .show();
    }

    void showDiscardPrompt(@NonNull final ResultListener<String> listener){
        // Confirming calls the listener with null, as no text is collected; Cancel calls nothing.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(ResourceIds.scrap_title)
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.scrap,(di, view) -> listener.onResult(null))
                .setMessage(ResourceIds.pick_scrap)
                .show();
    }

    //region ASYNC PERMISSION CHECK
    void checkPermissionAsync(int permissionType, ResultListener<Boolean> listener){
        // Hands the permission type and the listener to WaitingDialog.Launcher, which delivers the
        // Boolean result.
        WaitingDialog.Launcher.show(activity, permissionType, listener);
    }
    //endregion

    //region TAB STRIP CHOOSER
    void showTabbedPicker(@NonNull List<DataValue> hubValues, @NonNull List<DataValue> referenceValues, @NonNull ResultListener<String> listener) {
        // The tab layout is inflated from a resource id, so its views exist only once the dialog
        // is shown, and TabPickerListener fills them in onShow; the positive button reports null,
        // as in the discard prompt.
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(ResourceIds.scrap_title)
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.scrap,(di, view) -> listener.onResult(null))
                .setView(R.layout.tabbedPicker)
                .create();

        dialog.setOnShowListener(new TabPickerListener(this, hubValues, referenceValues, dialog));
        dialog.show();
    }
    //endregion

    @SuppressLint("RestrictedApi")
    void showEditReasonDialog(@NonNull ResultListener<String> listener) {
        // A multi-line field with its hint at the top left; Save passes the text, which may be
        // empty, to the listener, and Cancel passes nothing.
        final EditText editText = new EditText(activity);
        final int padding = DensityScaler.dpToPx(12);

        editText.setHint("Please provide a reason why this document is being edited");
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        editText.setSingleLine(false);

        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Confirm Edit Reason")
                .setView(editText,padding,padding,padding,padding)
                .setPositiveButton("Save", (dialog, which) -> listener.onResult(editText.getText().toString()))
                .setNegativeButton(ResourceIds.cancel, null)
                .show();
    }
}

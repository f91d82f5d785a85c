/*
 * A TextView that, when built as editable, takes the EditText style and keeps an editable buffer,
 * arrow-key cursor movement and frozen text; when not editable it drops its key listener and
 * movement method. Copy, cut and paste are suppressed by default in three places: a no-op
 * action-mode callback for the selection and insertion menus, refusal of context-menu items, and
 * swallowing of clipboard keys. setCanCopyAndPaste and setLongClickable share the copyPasteEnabled
 * and longClickable fields. The requested long-click setting is therefore remembered while copying
 * is blocked and applied again when it is enabled.
 */
package com.belbemex.core.views.text;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that behaves like an EditText when created as editable,
 * and blocks copy and paste unless {@link #setCanCopyAndPaste(boolean)} enables it.
 */
public class BaseEditText extends AppCompatTextView {
    private final boolean editable;
    /**
     * The long-click value last requested, kept even while the real setting is forced off.
     */
    private boolean longClickable;
    private boolean copyPasteEnabled;

    public BaseEditText(Context context, boolean editable) {
        this(context, null, editable);
    }
    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }
    public BaseEditText(Context context, AttributeSet attrs, boolean editable) {
        // The flag picks the default style attribute, so an editable instance looks like an
        // EditText unless attrs override it. While the base constructor runs, editable still reads
        // false in any override it calls, since the field is assigned only after super returns.
        super(context, attrs, editable ? android.R.attr.editTextStyle : android.R.attr.textViewStyle);
        this.editable = editable;
        // The style's long-click setting was already kept by the setLongClickable override, which
        // the base constructor calls, so enabling copy and paste later restores it.
        setCanCopyAndPaste(false);
        if (this.editable) {
            this.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        } else {
            // A non-editable instance loses keyboard input entirely because its key listener is
            // cleared.
            this.setMovementMethod(null);
            this.setKeyListener(null);
        }
    }

    /**
     * Reports this view's own class name to accessibility services.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return getClass().getName();
    }
    /**
     * Editable views always freeze their text; otherwise the default applies.
     */
    @Override
    public boolean getFreezesText() {
        return editable || super.getFreezesText();
    }

    /**
     * @return true
     */
    @Override
    protected boolean getDefaultEditable() {
        // This returns true even for non-editable instances, which rely on the cleared key
        // listener instead.
        return true;
    }

    /**
     * Returns an instance of {@link ArrowKeyMovementMethod} for editable views,
     * otherwise the default movement method.
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return editable ? ArrowKeyMovementMethod.getInstance() : super.getDefaultMovementMethod();
    }

    public void selectRange(int start, int end) {
        // Does nothing on a non-editable instance. On an editable one the Spannable cast holds
        // because setText always stores an EDITABLE buffer.
        if (editable) Selection.setSelection((Spannable) getText(), start, end);
    }
    public void setSelection(int index) {
        if (editable) Selection.setSelection((Spannable) getText(), index);
    }

    /**
     * Enabling clears both custom callbacks so the default menus return, and for editable
     * instances applies the remembered long-click value. Disabling installs the no-op callback and
     * forces long click off, while leaving the remembered value untouched.
     */
    public void setCanCopyAndPaste(boolean canCopyAndPaste) {
        copyPasteEnabled = canCopyAndPaste;

        if (copyPasteEnabled) {
            // Remove custom ActionMode callbacks.
            setCustomSelectionActionModeCallback(
                    null);
            setCustomInsertionActionModeCallback(
                    null);

            // Re-enable long click.
            if (editable) super.setLongClickable(longClickable);
            return;
        }

        // Replace the ActionMode callback with the no-op implementation.
        setCustomSelectionActionModeCallback(
                noActionModeCallback);
        setCustomInsertionActionModeCallback(
                noActionModeCallback);

        // Disable long click.
        if (editable) super.setLongClickable(false);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // Always records the request, but applies it only while copy and paste is enabled;
        // otherwise long click stays off.
        this.longClickable = longClickable;

        if (copyPasteEnabled) {
            super.setLongClickable(longClickable);
            return;
        }

        super.setLongClickable(false);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // An editable instance always gets an EDITABLE buffer, whatever type the caller asks for.
        // The Spannable casts in selectRange and setSelection rely on this.
        if (editable) {
            super.setText(text, BufferType.EDITABLE);
        } else {
            super.setText(text, type);
        }
    }


    /**
     * Returning false from onCreateActionMode cancels the action mode, so no selection or
     * insertion menu appears.
     */
    private static final ActionMode.Callback noActionModeCallback =
            new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (copyPasteEnabled) { return super.onKeyDown(keyCode, event); }

        // Checks the event's own key code. Ctrl with X, C or V is consumed, while the same letters
        // without Ctrl fall through to normal typing.
        switch (event.getKeyCode()) {
            // Block cut, copy and paste shortcuts and clipboard key events.
            case KeyEvent.KEYCODE_X:
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_V:
                if (event.isCtrlPressed()) {
                    return true;
                }
                break;
            // The dedicated clipboard keys listed here are consumed whatever modifiers are held.
            case KeyEvent.KEYCODE_CUT:
            case KeyEvent.KEYCODE_COPY:
            case KeyEvent.KEYCODE_PASTE:
            case 1009:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (copyPasteEnabled) { return super.onTextContextMenuItem(id); }

        // While blocked, every context-menu item is refused, so no action such as copy or paste
        // runs.
        return false;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        // Marquee is rejected only for editable instances; a non-editable one passes it through.
        if (editable && (ellipsize == TextUtils.TruncateAt.MARQUEE)) {
            throw new IllegalArgumentException(
                    "EditText cannot use the ellipsize mode "
                            + "TextUtils.TruncateAt.MARQUEE");
        }
        super.setEllipsize(ellipsize);
    }
}

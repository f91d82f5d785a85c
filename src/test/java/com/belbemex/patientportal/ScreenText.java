/*
 * Renders what an activity shows as indented text, for assertion messages and text checks, and
 * polls the paused main looper until a condition holds. of walks the window's view tree, then the
 * latest dialog if it is still showing. walk skips hidden subtrees and indents two spaces per
 * level, and describe turns each view into one line or nothing. await interleaves idling the main
 * looper, checking the condition and sleeping 20 ms.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a screen shows, as text: the visible views of the window with their texts and controls, and
 * any dialog on top. Also lets the main looper run until the screen reaches a state.
 */
final class ScreenText {

    /**
     * Only static helpers; no instances.
     */
    private ScreenText() {
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    static boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The deadline uses the wall clock, not Robolectric's system clock, so a test that
        // advances the clock does not shorten the wait.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Runs every main-looper task that is due, including those posted by worker threads,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // With a timeout of zero or less the loop never runs, and the result is false without
            // checking the condition.
            if (done.getAsBoolean()) {
                return true;
            }
            // The sleep gives background threads real time to work between idles.
            Thread.sleep(20);
        }
        return false;
    }

    static String of(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("screen ").append(activity.getClass().getSimpleName()).append('\n');
        // The walk starts at depth 1, so the window's top-level views are indented once under the
        // "screen" line.
        walk(activity.getWindow().getDecorView(), 1, out);
        // Only the most recent dialog is considered; an older dialog still showing beneath it is
        // left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog\n");
            walk(dialog.getWindow().getDecorView(), 1, out);
        }
        return out.toString();
    }

    private static void walk(View view, int depth, StringBuilder out) {
        // A view that is INVISIBLE or GONE hides its whole subtree, whatever its children's own
        // visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(view);
        // A view that gives no line still has its children walked, so layouts add no lines but
        // their contents do.
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String describe(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a Resources.NotFoundException, a RuntimeException,
                // when the id has no resource name; the line then has no id.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        String kind = view.getClass().getSimpleName();
        // The order matters: EditText and CompoundButton are both TextViews, so they must be
        // matched before the general TextView case.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            return "[field" + id + "] \"" + edit.getText() + "\" hint \"" + edit.getHint() + "\"";
        }
        if (view instanceof CompoundButton) {
            // A checked checkbox with id cb_details_correct and text "Correct" prints as
            // "[CheckBox #cb_details_correct on] Correct".
            return "[" + kind + id + (((Checkable) view).isChecked() ? " on" : " off") + "] " + ((TextView) view).getText();
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            boolean control = view.isClickable();
            // An empty, non-clickable TextView is left out as noise.
            if (text.length() == 0 && !control) {
                return null;
            }
            // A clickable TextView such as a Button prints as "[button #btn_register] Register".
            // Plain text prints as "text #id: ..." or "text: ..." when it has no id.
            return (control ? "[button" + id + "] " : "text" + id + ": ") + text;
        }
        // This covers image buttons and clickable leaf views. Clickable ViewGroups are excluded,
        // so containers print no line of their own.
        if (view instanceof ImageButton || (view.isClickable() && !(view instanceof ViewGroup))) {
            CharSequence label = view.getContentDescription();
            return "[button" + id + "]" + (label == null ? "" : " " + label);
        }
        return null;
    }
}

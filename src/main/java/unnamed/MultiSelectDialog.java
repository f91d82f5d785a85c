/*
 * Shows a dialog of check boxes built from option labels, with an optional "other" box whose tag
 * input accepts free values. In radio mode only one choice stays checked. show() records the
 * current checks and "other" text, Cancel puts them back, and Confirm passes getSelectedTags() to
 * the confirm listener. Messages in summaryItems are listed under the options, and any message
 * flagged true disables Confirm. The Confirm button is only known after show(), so button state
 * changes before the first show() have no effect.
 */
package unnamed;


import com.belbemex.core.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.text.TagEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MultiSelectDialog implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener, TextWatcher, DialogInterface.OnCancelListener {

    private final Context context;
    /**
     * When true, onCheckedChanged keeps a single choice checked and every box uses the radio
     * drawable.
     */
    private final boolean radioMode;
    private final View contentView;
    private AlertDialog dialog;
    private ScrollView scrollView;
    private LinearLayout checkBoxContainer;
    private TagEditText otherInput;
    private TextView summaryView;
    private View otherContainer;
    private CharSequence otherHint = "Please enter other value";
    private Button confirmButton;
    private boolean otherShown;
    private CheckBox otherCheckBox;
    private String otherText;
    private boolean otherWasChecked;
    /**
     * Set while onCancel puts back saved states, so radio exclusivity and keyboard hiding are
     * skipped during that restore.
     */
    private boolean restoring;
    /**
     * Guard held while onCheckedChanged unchecks the other boxes, so the listener calls that those
     * setChecked calls trigger return at once.
     */
    private CompoundButton changingButton;
    /**
     * Check states per label, taken by show() and read back by onCancel.
     */
    private final HashMap<String, Boolean> savedStates = new HashMap<>();
    /**
     * Keyed by label text, so a repeated label replaces the map entry while its earlier box stays
     * in the layout.
     */
    private HashMap<String, CheckBox> checkBoxes = new HashMap<>();
    /**
     * Joins leftover selections into the "other" input text in applySelection.
     */
    private String separator = ", ";
    /**
     * Message to error flag: true shows the message in red and keeps Confirm disabled, false shows
     * it in orange.
     */
    private HashMap<CharSequence, Boolean> summaryItems = new HashMap<>();
    private ChangeListener changeListener;
    private SelectionListener confirmListener;

    public MultiSelectDialog(Context context, boolean provideRadioMode) {
        this.context = context;
        this.radioMode = provideRadioMode;
        contentView = View.inflate(context, R.layout.dialog_multi_select, null);
        bindViews(contentView);
        if (provideRadioMode) {
            setRadioStyle(otherCheckBox);
            otherInput.setTagEnable(false);
        }
    }

    /**
     * Rebuilds the summary text from every entry, one per line, in HashMap iteration order. A
     * break is added only between entries, so no trailing line is left. Confirm is enabled only
     * when no entry carries true.
     */
    private void refreshSummary() {
        summaryView.setText("");

        boolean error = false;
        if (!summaryItems.isEmpty()) {
            Iterator<Map.Entry<CharSequence, Boolean>> iterator = summaryItems.entrySet().iterator();
            while (true) {
                Map.Entry<CharSequence, Boolean> entry = iterator.next();
                CharSequence savedState = entry.getKey();
                Boolean status = entry.getValue();
                error |= status;
                Spanned summary = Html.fromHtml(String.format("<font color='%s'>%s</font>", status ? "red" : "#FFA200", savedState));
                summaryView.append(summary);
                if (!iterator.hasNext()) {
                    break;
                }
                Spanned summaryBreakLine = Html.fromHtml("<br/>");
                summaryView.append(summaryBreakLine);
            }
            summaryView.setVisibility(View.VISIBLE);
            if (confirmButton != null) {

                confirmButton.setEnabled(!error);
            }
        } else {
            summaryView.setVisibility(View.GONE);
            summaryView.setText("");
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }
    }

    /**
     * The -1 size and typeface fail the greater-than-zero checks in styleText, so only padding and
     * black text are applied.
     */
    private void addOption(String name) {
        createCheckBox(name, -1, -1, false, Color.BLACK);
    }

    private void styleText(TextView v, double textSize, int typeface, int color) {
        int padding = DensityScaler.dpToPx(12);
        v.setPadding(padding, padding, padding, padding);
        if (textSize > 0) DataComponentView.applyTextSize(textSize, v);
        if (typeface > 0) DataComponentView.applyTypeface(typeface, v);
        v.setTextColor(color);
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_view);
        checkBoxContainer = view.findViewById(R.id.options_container);
        otherCheckBox = view.findViewById(R.id.other_check_box);
        otherInput = view.findViewById(R.id.other_input);
        summaryView = view.findViewById(R.id.summary_text);
        otherContainer = view.findViewById(R.id.other_container);
        otherCheckBox.setOnCheckedChangeListener(this);
        otherInput.addTextChangedListener(this);
    }

    /**
     * Runs for every check change, whether the user made it or code did. Checking "other" shows
     * its input and scrolls to the bottom after 500 ms so the input is in view. Unchecking it
     * closes the keyboard and hides the input.
     */
    private void handleCheckChange(CompoundButton compoundButton, boolean change) {

        if (compoundButton == otherCheckBox) {
            if (change) {
                otherInput.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            } else {
                CoreBaseActivity activity = CoreApplication.getCurrentActivity();
                if (activity != null) activity.closeKeyboard(otherInput);
                otherInput.setVisibility(View.GONE);
            }

        } else if (radioMode && change && !restoring) {
            CoreBaseActivity activity = CoreApplication.getCurrentActivity();
            if (activity != null) activity.closeKeyboard(otherInput);
            otherInput.setVisibility(View.GONE);
        }

        // Listeners get the label on a check and null on an uncheck.
        if (change) {
            notifyChanged(compoundButton.getText().toString());
        } else {
            notifyChanged(null);
        }
        updateButtons();
    }

    private boolean isOtherEmpty() {
        return otherCheckBox.isChecked() && otherInput.getText().toString().isEmpty();
    }

    /**
     * While "other" is checked with an empty input, otherHint stays in the summary as an error and
     * Confirm is off. Otherwise the hint is removed and Confirm follows the remaining error flags.
     */
    private void updateButtons() {
        if (isOtherEmpty()) {
            addSummaryItem(otherHint, true);
            if (confirmButton != null) {
                confirmButton.setEnabled(false);

            }
            return;
        }
        removeSummaryItem(otherHint);

        if (confirmButton != null) confirmButton.setEnabled(!summaryItems.containsValue(true));

    }

    private void notifyChanged(String name) {
        if (changeListener != null) {
            changeListener.onSelectionChanged(this, name, otherCheckBox.isChecked(), getSelectedTags());
        }
        updateButtons();
    }

    private void setRadioStyle(CheckBox b) {
        b.setButtonDrawable(R.drawable.radio_button);
    }

    /**
     * Takes the snapshot that onCancel restores, then shows the dialog, which is built once and
     * reused.
     */
    public void show() {

        final Set<Map.Entry<String, CheckBox>> entrySet = checkBoxes.entrySet();
        for (Map.Entry<String, CheckBox> entry : entrySet) {
            CheckBox cb = entry.getValue();
            String txt = entry.getKey();
            savedStates.put(txt, cb.isChecked());
        }
        // With "other" hidden, the snapshot stores it as unchecked with empty text.
        if (otherCheckBox.getVisibility() == View.VISIBLE) {
            otherWasChecked = otherCheckBox.isChecked();
            otherText = otherInput.getText().toString();
            if (otherText.isEmpty()) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
            }
            // The summary visibility set above is replaced by refreshSummary at the end.
            otherInput.formatTags();
        } else {
            otherWasChecked = false;
            otherText = "";
            summaryView.setVisibility(View.GONE);
        }
        if (dialog == null) {
            // Both buttons call back into onClick, and cancel by back press or outside touch
            // reaches onCancel.
            dialog = new AlertDialog.Builder(context).setView(contentView)
                    .setTitle("Please select your option")
                    .setPositiveButton("Confirm", this)
                    .setNegativeButton("Cancel", this)
                    .setOnCancelListener(this)
                    .create();
        }
        dialog.show();
        Window window = dialog.getWindow();
        // Makes the window resize for the soft keyboard so the "other" input stays reachable.
        if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // getButton only returns the button once the dialog has been shown, so this has to follow
        // dialog.show().
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        refreshSummary();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Text edits count as changes only while "other" is checked, and the whole current text is
        // passed as the value.
        if (otherCheckBox.isChecked()) {
            notifyChanged(editable.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * A repeated message replaces its flag instead of adding a second line.
     */
    public void addSummaryItem(CharSequence seq, boolean status) {
        summaryItems.put(seq, status);
        refreshSummary();
    }


    /**
     * Adds a box under the options and registers it by label. -1 and -2 are MATCH_PARENT and
     * WRAP_CONTENT. setChecked runs before the listener is attached, so the starting value sends
     * no change notification.
     */
    public CheckBox createCheckBox(String text, double textSiz, int head, boolean val, int color) {
        CheckBox b = new AppCompatCheckBox(context);
        b.setText(text);
        styleText(b, textSiz, head, color);

        b.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        b.setChecked(val);
        b.setOnCheckedChangeListener(this);
        if (radioMode) {
            setRadioStyle(b);
        }
        checkBoxContainer.addView(b);
        checkBoxes.put(text, b);
        return b;
    }

    public void addOptions(String[] options) {
        for (String option : options) {
            addOption(option);
        }
    }

    /**
     * Checked labels come first, in HashMap order, followed by the "other" tags when "other" is
     * checked.
     */
    public ArrayList<String> getSelectedTags() {
        ArrayList<String> selected = new ArrayList<>();
        Set<Map.Entry<String, CheckBox>> entries = checkBoxes.entrySet();
        for (Map.Entry<String, CheckBox> entry : entries) {
            CheckBox cb = entry.getValue();
            String txt = entry.getKey();
            if (cb.isChecked()) selected.add(txt);
        }
        if (otherCheckBox.isChecked()) {
            selected.addAll(otherInput.getTags());
        }
        return selected;
    }

    /**
     * Remove summary item.
     * If no items, then hides summary view.
     */
    public void removeSummaryItem(CharSequence seq) {
        summaryItems.remove(seq);
        refreshSummary();
    }


    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    /**
     * Puts back the state recorded by the last show(). Boxes with no recorded state, such as
     * options added after that show(), end up unchecked. handleCheckChange still runs for each
     * restored box, so listeners see the restored values.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        restoring = true;
        if (otherCheckBox.getVisibility() == View.VISIBLE) {
            if (otherWasChecked) {
                otherCheckBox.setChecked(true);
                otherInput.setVisibility(View.VISIBLE);
                otherInput.setText(otherText);
            } else {
                otherCheckBox.setChecked(false);
                otherInput.setVisibility(View.GONE);
                otherInput.setText("");
            }
        }
        Set<Map.Entry<String, CheckBox>> entrySet = checkBoxes.entrySet();
        for (Map.Entry<String, CheckBox> entry : entrySet) {
            CheckBox cb = entry.getValue();
            String txt = entry.getKey();
            Boolean val = savedStates.get(txt);
            cb.setChecked(val != null && val);
        }
        restoring = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Example: in radio mode, checking B while A is checked sets changingButton to B.
        // A.setChecked(false) then re-enters this method and returns at the guard, so only B's
        // change is handled and reported.
        if (radioMode && !restoring) {
            if (changingButton != null) return;
            changingButton = compoundButton;
            if (isChecked) {
                if (compoundButton == otherCheckBox) {
                    for (CheckBox v : checkBoxes.values()) {
                        v.setChecked(false);
                    }
                } else {

                    otherCheckBox.setChecked(false);

                    for (CheckBox cb : checkBoxes.values()) {
                        if (cb != compoundButton) cb.setChecked(false);
                    }

                }
            }
            handleCheckChange(compoundButton, isChecked);
            changingButton = null;
        } else {
            handleCheckChange(compoundButton, isChecked);
        }
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Cancel goes through onCancel explicitly, which restores the snapshot.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCancel(dialogInterface);
        } else {
            if (confirmListener != null) {
                confirmListener.onConfirm(this, getSelectedTags());
            }
        }
    }

    public interface SelectionListener {
        void onConfirm(MultiSelectDialog dialog, ArrayList<String> tags);
    }

    public interface ChangeListener {
        void onSelectionChanged(MultiSelectDialog dialog, String lastValue, boolean otherChanged, ArrayList<String> selectedTags);
    }

    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setConfirmListener(SelectionListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }


    public void setOtherFilters(InputFilter[] filters) {
        otherInput.setFilters(filters);
    }

    /**
     * Styles only the "other" box and its input, not the option boxes.
     */
    public void styleAll(double subtitleSize, int typeface, Integer color) {
        styleText(otherCheckBox, subtitleSize, typeface, color);
        styleText(otherInput, subtitleSize, typeface, color);
    }

    public void setOtherShown(boolean visible) {
        applyOtherState(visible, null);
    }

    /**
     * visible shows or hides the whole "other" area. The text then decides the check state and
     * input visibility: non-empty text checks "other" and shows the input, and anything else
     * unchecks "other" and hides the input, even when visible is true.
     */
    public void applyOtherState(boolean visible, String text) {
        this.otherShown = visible;
        if (visible) {
            otherContainer.setVisibility(View.VISIBLE);
            otherCheckBox.setVisibility(View.VISIBLE);
            otherInput.setVisibility(View.VISIBLE);

        } else {
            otherContainer.setVisibility(View.GONE);
            otherCheckBox.setVisibility(View.GONE);
            otherInput.setVisibility(View.GONE);
        }
        if (text != null && !text.isEmpty()) {
            otherInput.setVisibility(View.VISIBLE);
            otherCheckBox.setChecked(true);
            otherInput.setText(text);
        } else {
            otherInput.setVisibility(View.GONE);
            otherCheckBox.setChecked(false);
            otherInput.setText(null);
        }
    }

    /**
     * A null selection becomes an empty list, which unchecks every option.
     */
    public void addSelection(String selection, boolean otherAllowed) {
        ArrayList<String> items;
        if (selection != null) {
            items = new ArrayList<>(1);
            items.add(selection);
        } else {
            items = new ArrayList<>(0);
        }
        setSelection(items, otherAllowed);
    }

    /**
     * Calls applySelection with force false and passes the second argument on as its notify flag.
     */
    public void setSelection(Collection<String> selected, boolean allowAddingOther) {
        applySelection(selected, false, allowAddingOther);
    }

    /**
     * Names are trimmed on both sides before matching. A matched name is removed from the set, so
     * only leftovers can reach "other". Example: options "A" and "B" with selection [" A", "X",
     * "Y"] check A, uncheck B, and with "other" shown put "X" and "Y" into the input joined by the
     * separator, in HashSet order.
     */
    public void applySelection(Collection<String> selected, boolean force, boolean notify) {
        HashSet<String> otherItems = new HashSet<>();
        for (String sel : selected) {
            otherItems.add(sel.trim());
        }
        Set<Map.Entry<String, CheckBox>> entries = checkBoxes.entrySet();
        for (Map.Entry<String, CheckBox> ent : entries) {
            String name = ent.getKey().trim();
            CheckBox cb = ent.getValue();
            if (otherItems.remove(name)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        // Leftovers that match no option are dropped unless "other" is shown or force is set.
        if (otherShown || force) {
            if (!otherItems.isEmpty()) {
                otherCheckBox.setChecked(true);
                otherInput.setVisibility(View.VISIBLE);
                StringBuilder rem = new StringBuilder();
                Iterator<String> iter = otherItems.iterator();
                while (iter.hasNext()) {
                    rem.append(iter.next());
                    if (iter.hasNext()) rem.append(separator);
                }
                otherInput.setText(rem);
                otherInput.formatTags();
            } else {
                otherCheckBox.setChecked(false);
                otherInput.setVisibility(View.GONE);
                otherInput.setText("");
            }
            // force leaves "other" checked and visible even with no leftovers.
            if (force) {
                otherCheckBox.setChecked(true);
                otherInput.setVisibility(View.VISIBLE);
            }
        }
        if (notify && confirmListener != null)
            confirmListener.onConfirm(this, getSelectedTags());

    }
}

/*
 * Presents a checkbox-list form component. onRender rebuilds the view's options from the model's
 * list items, layout, font and delimiter, and registers this presenter as the option-change
 * listener. A stored value is one delimited string: setDisplayValue splits it into a list for the
 * view, and getRawValueString and extractValue join values back with the same delimiter. An
 * optional Other option carries free text, shown when the Other checkbox is enabled and checked,
 * and validateCustom refuses empty Other text while that input is visible. Checkbox changes and
 * Other text changes revalidate when nested and then notify value listeners.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import com.belbemex.core.models.components.CheckboxListComponentModel;
import com.belbemex.core.views.components.UICheckboxListComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CheckboxListPresenter<M extends CheckboxListComponentModel, V extends UICheckboxListComponent> extends EditableFormComponent<M, V> implements UICheckboxListComponent.OptionChangeListener {
    /**
     * Created once by showOtherOption and kept, so later calls attach no second watcher or focus
     * listener.
     */
    private TextWatcher othersTextWatcher;

    @Override
    protected boolean isAsyncRender() {
        return true;
    }

    @Override
    protected float getDefaultWidth() {
        return 200.0f;
    }

    @Override
    protected float getDefaultHeight() {
        return 30.0f;
    }

    /**
     * Null or empty input gives an empty list; otherwise "a,,b," with a comma delimiter gives
     * ["a", "", "b"].
     */
    private ArrayList<String> splitToList(String value) {
        String resolveDelimiter = resolveDelimiter();
        ArrayList<String> arrayList = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return arrayList;
        }
        // The delimiter is quoted so it is matched literally. String.split drops trailing empty
        // entries.
        arrayList.addAll(Arrays.asList(value.split(Pattern.quote(resolveDelimiter))));
        return arrayList;
    }

    private String resolveDelimiter() {
        // Comma when the model sets no delimiter; splitting, joining and the view all use this one
        // rule.
        String delimiter = getModel().getDelimiter();
        return delimiter == null ? "," : delimiter;
    }

    // Returns true when the list holds a value that is not one of the model's list items.
    private boolean hasUnlistedItem(ArrayList<String> arrayList) {
        // A null list counts as having nothing unlisted, while a null item array makes any list,
        // even an empty one, count as unlisted.
        if (arrayList == null) {
            return false;
        }
        String[] listItems = getModel().getListItems();
        if (listItems == null) {
            return true;
        }
        int listedCount = 0;
        // Matching trims both sides and stops at the first hit, so each entry counts once. [a, "
        // b", z] against items [a, b] counts 2 of 3 and returns true.
        for (String item : arrayList) {
            int length = listItems.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                } else if (item.trim().equals(listItems[index].trim())) {
                    listedCount++;
                    break;
                } else {
                    index++;
                }
            }
        }
        return listedCount != arrayList.size();
    }

    protected void showOtherOption(boolean show) {
        UICheckboxListComponent uICheckboxListComponent = getView();
        if (show) {
            CheckboxListComponentModel checkboxListComponentModel = getModel();
            // The Other option takes the same font size, weight, combined gravity and text colour
            // as the regular options.
            uICheckboxListComponent.setOtherOption("Other", checkboxListComponentModel.getSizeOfFont(), checkboxListComponentModel.getFontWeightValue(), DataComponentView.parseHorizontalGravity(checkboxListComponentModel.getAlignment()) | DataComponentView.parseVerticalGravity(checkboxListComponentModel.getVAlignment()), checkboxListComponentModel.getTextColour(), false);
            if (this.othersTextWatcher == null) {
                this.othersTextWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Typing revalidates only when nested, then takes focus and notifies value
                        // listeners, ending the same way as onOptionChanged.
                        if (CheckboxListPresenter.this.isNested()) {
                            CheckboxListPresenter.this.validateCurrent();
                        }
                        CheckboxListPresenter.this.requestFocus();
                        CheckboxListPresenter.this.notifyValueChanged();
                    }
                };
                uICheckboxListComponent.addOthersTextWatcher(this.othersTextWatcher);
                uICheckboxListComponent.setOthersOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public final void onFocusChange(View view, boolean hasFocus) {
                        CheckboxListPresenter.this.onOthersFocusChanged(view, hasFocus);
                    }
                });
            }
            // Visibility is set on every call, while the listeners above are attached only on the
            // first visible call.
            uICheckboxListComponent.setOtherOptionVisible(true);
            return;
        }
        uICheckboxListComponent.setOtherOptionVisible(false);
    }

    private void onOthersFocusChanged(View view, boolean hasFocus) {
        // Focus entering the Other text field moves focus to the whole component; losing it does
        // nothing here.
        if (hasFocus) {
            requestFocus();
        }
    }

    @Override
    protected void onRender(Bundle savedInstance, boolean viewRestored) {
        super.onRender(savedInstance, viewRestored);
        CheckboxListComponentModel checkboxListComponentModel = getModel();
        UICheckboxListComponent uICheckboxListComponent = getView();
        // Old options are removed first, so a repeated render does not stack duplicates.
        uICheckboxListComponent.clearOptions();
        // Direction 0 gives a horizontal layout, and any other value a vertical one.
        if (checkboxListComponentModel.getLayoutDirection() == 0) {
            uICheckboxListComponent.setLayoutVertical(false);
        } else {
            uICheckboxListComponent.setLayoutVertical(true);
        }
        uICheckboxListComponent.setDelimiter(resolveDelimiter());
        double sizeOfFont = checkboxListComponentModel.getSizeOfFont();
        int fontWeightValue = checkboxListComponentModel.getFontWeightValue();
        double spaceBetweenItems = checkboxListComponentModel.getSpaceBetweenItems();
        String textColour = checkboxListComponentModel.getTextColour();
        int alignment = DataComponentView.parseHorizontalGravity(checkboxListComponentModel.getAlignment()) | DataComponentView.parseVerticalGravity(checkboxListComponentModel.getVAlignment());
        // The listener is set before the options are added, and showOtherOption runs last, after
        // the regular options exist.
        uICheckboxListComponent.setOnOptionChangedListener(this);
        for (String listItem : checkboxListComponentModel.getListItems()) {
            uICheckboxListComponent.addOption(listItem, sizeOfFont, fontWeightValue, alignment, spaceBetweenItems, textColour, false);
        }
        showOtherOption(checkboxListComponentModel.isShowOtherOptionForUserInput());
    }

    @Override
    public String getRawValueString() {
        ArrayList arrayList = (ArrayList) getRawValue();
        String resolveDelimiter = resolveDelimiter();
        StringBuilder sb = new StringBuilder();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            sb.append((String) it.next());
            if (it.hasNext()) {
                sb.append(resolveDelimiter);
            }
        }
        return sb.toString();
    }

    @Override
    public Object getRawValue() {
        // Comes straight from the view's selection, which getValueType declares as an ArrayList.
        return getView().getSelectedOptionsValue();
    }

    @Override
    public Class<?> getValueType() {
        return ArrayList.class;
    }

    @Override
    public String extractValue(List<Object> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Object> it = list.iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(resolveDelimiter());
            }
        }
        return sb.toString();
    }

    @Override
    protected void displayError(String msg, boolean criticalError) {
        // Errors go into the view's summary, and clearDisplayedError empties it.
        getView().setSummaryEntry(msg, criticalError);
    }

    @Override
    protected void clearDisplayedError() {
        getView().clearSummary();
    }

    private void showOtherEmptyError() {
        showError("Please enter value for others", true);
    }

    private void showOtherError() {
        showWarning("Please enter value for others");
    }

    @Override
    protected ValidationOutcome validateCustom(boolean displayOutput, String value, Object rawValue) {
        UICheckboxListComponent uICheckboxListComponent = getView();
        if (uICheckboxListComponent.isOtherInputVisible()) {
            if (uICheckboxListComponent.getOtherOptionValue().isEmpty()) {
                showOtherEmptyError();
                return ValidationOutcome.ERROR;
            }
            showOtherError();
        }
        return ValidationOutcome.CORRECT;
    }

    @Override
    protected void onExitFocus() {
        // Leaving the component validates its current value after the base handling.
        super.onExitFocus();
        validateCurrent();
    }

    @Override
    protected void displayWarning(String msg) {
        getView().removeSummaryEntry(msg);
    }

    @Override
    public void onOptionChanged(CompoundButton buttonView, boolean isChecked) {
        UICheckboxListComponent uICheckboxListComponent = getView();
        // The Other text input shows only when the Other option is both enabled and checked;
        // otherwise it hides, and its message is sent again as a warning.
        if (!uICheckboxListComponent.isOtherOptionEnabled() || !uICheckboxListComponent.isOtherOptionSelected()) {
            uICheckboxListComponent.setOtherInputVisible(false);
            showOtherError();
        } else {
            uICheckboxListComponent.setOtherInputVisible(true);
        }
        if (isNested()) {
            validateCurrent();
        }
        notifyValueChanged();
    }

    @Override
    public void setDisplayValue(String value) {
        ArrayList<String> splitToList = splitToList(value);
        if (!getModel().isShowOtherOptionForUserInput() && hasUnlistedItem(splitToList)) {
            showOtherOption(true);
        }
        getView().setSelectedOptions(splitToList);
    }

    @Override
    protected String getModelValue(M m) {
        return m.getSelectedValues();
    }
}

/*
 * Holds one selectable value row, with a text label for the value and a checkbox for its checked
 * state. The getters and setters read and write straight through to those two views, while the
 * multi-select flag and sibling list are only stored.
 */
package com.belbemex.core.views.worklist;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class WorklistAvailableValueComponent extends LinearLayout {

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public boolean getMultiSelect() {
        return multiSelect;
    }

    public String getValue() {
        return valueText.getText().toString();
    }

    public void setAllowMultiSelect(boolean allowMultiSelect) {
        multiSelect = allowMultiSelect;
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // Passes the enabled state on so the checkbox follows the row.
        checkBox.setEnabled(isEnabled);
    }

    public void setSiblingItemList(List<WorklistAvailableValueComponent> siblingItemList) {
        // Stores the given list reference itself, so later changes to that list are seen here.
        siblingItems = siblingItemList;
    }

    public void setValue(String value) {
        valueText.setText(value);
    }

    /**
     * Protected, so only subclasses and classes in this package can create one; the LinearLayout
     * is built with a null Context.
     */
    protected WorklistAvailableValueComponent() {
        super(null);
    }

    private TextView valueText;
    private CheckBox checkBox;
    private boolean multiSelect;
    private List<WorklistAvailableValueComponent> siblingItems;
}

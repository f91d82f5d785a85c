/*
 * Text box that shows a multi-select choice as delimited text and opens a picker dialog to change
 * it. createHelper builds the PickerDialogBuilder and registers this object as both its click and
 * selection listener; it must run before any method that uses optionsHelper, such as setDelimiter,
 * addError or configureOptionItem. When editable, a single tap copies the current selection into
 * the dialog and shows it. Confirming replaces the selection, refreshes the shown text and fires
 * the value and check callbacks, while each single toggle in the dialog fires only the check
 * callback.
 */
package com.belbemex.core.views.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.views.text.UIBaseTextBox;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.EditableFormComponent;
import unnamed.MultiSelectDialog;
import unnamed.PickerDialogBuilder;

public class UIMultiSelectListComponent extends UIBaseTextBox implements EditableFormComponent.EditableView, MultiSelectDialog.SelectionListener, MultiSelectDialog.ChangeListener {
    private String delimiter;

    private Runnable focusCallback;

    protected PickerDialogBuilder optionsHelper;

    /**
     * Held by reference: setSelectedOptions and onConfirm store the given list itself and
     * getSelectedOptionsValue returns it, so changes made through any holder of that list show up
     * here.
     */
    private ArrayList<String> selectedOptionsValue;

    private ResultListener<String> valueChangedCallback;

    private Runnable checkChangedCallback;

    public UIMultiSelectListComponent(Context context) {
        super(context);
        this.selectedOptionsValue = new ArrayList<>();
        // Starts non-editable with no touch listener; setEditable(true) installs the tap handler.
        setupEditableLabel(false);
    }

    /**
     * Updates the shown text first, then passes the same joined string to the value callback if
     * one is set.
     */
    public void refreshSelectedText() {
        String selectedOptionsValueText = getSelectedOptionsValueText();
        setTextValue(selectedOptionsValueText);
        if(valueChangedCallback!=null) {
            valueChangedCallback.onResult(selectedOptionsValueText);
        }
    }

    @Override
    public void onSelectionChanged(MultiSelectDialog dialog, String option, boolean isChecked, ArrayList<String> allCheckedItems) {
        if(this.checkChangedCallback != null) {
            this.checkChangedCallback.run();
        }
    }

    @Override
    public void addError(CharSequence error, boolean show) {
        super.addError(error, show);
        optionsHelper.addError(error, show);
    }

    public ArrayList<String> getSelectedOptionsValue() {
        return this.selectedOptionsValue;
    }

    /**
     * Places the delimiter only between items: a, b, c with delimiter ; gives a;b;c, one item
     * gives just that item, and an empty list gives an empty string. The delimiter therefore needs
     * setting before two or more items are joined.
     */
    public String getSelectedOptionsValueText() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> it = getSelectedOptionsValue().iterator();
        while (it.hasNext()) {
            stringBuilder.append(it.next());
            if (it.hasNext()) {
                stringBuilder.append(this.delimiter);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Always false, and createHelper passes this to setCancelable.
     */
    public boolean isInteractionEnabled() {
        return false;
    }

    @Override
    public void clearErrors() {
        super.clearErrors();
        optionsHelper.clearErrors();
    }

    @Override
    public void removeError(String error) {
        super.removeError(error);
        optionsHelper.removeError(error);
    }

    public void setDelimiter(String delimiter) {
        // Keeps the delimiter used for the shown text and the helper's separator in step.
        this.delimiter = delimiter;
        this.optionsHelper.setSeparator(delimiter);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        setupEditableLabel(editable);
    }

    public void setFocusCallback(Runnable runnable) {
        this.focusCallback = runnable;
    }

    public void setOnCheckChangedCallback(Runnable checkChangedCallback) {
        this.checkChangedCallback = checkChangedCallback;
    }

    public void setOnValueChangedCallback(ResultListener<String> resultListener) {
        this.valueChangedCallback = resultListener;
    }

    public void setOtherOptionVisible(boolean visible) {
        this.optionsHelper.setCritical(visible);
    }

    public void setSelectedOptions(ArrayList<String> arrayList) {
        this.selectedOptionsValue = arrayList;
        this.optionsHelper.setSelectedOptions(arrayList);
    }

    public void setupEditableLabel(boolean editable) {
        if (editable) {
            setOnTouchListener(new OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(UIMultiSelectListComponent.this.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {
                        // Pushes the stored selection before showing, so the dialog reopens with
                        // what was last confirmed or set.
                        UIMultiSelectListComponent.this.optionsHelper.setSelectedOptions(UIMultiSelectListComponent.this.selectedOptionsValue);
                        UIMultiSelectListComponent.this.optionsHelper.show();
                        if (UIMultiSelectListComponent.this.focusCallback != null) {
                            UIMultiSelectListComponent.this.focusCallback.run();
                        }
                        return true;
                    }
                });

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every touch is consumed, so only the detector's single tap acts and the
                    // view's own touch handling never runs.
                    this.gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
            });
            return;
        }
        // Removing the listener returns touches to the base text box handling.
        setOnTouchListener(null);
    }

    public void configureOptionItem(String option, double fontSize, int fontWeight, boolean critical, int textColour) {
        this.optionsHelper.addOption(option, fontSize, fontWeight, critical, textColour);
    }

    public void createHelper() {
        this.optionsHelper = new PickerDialogBuilder();
        this.optionsHelper.setContext(this.getContext());
        this.optionsHelper.setCancelable(this.isInteractionEnabled());
        this.optionsHelper.setClickListener(this);
        this.optionsHelper.setSelectionListener(this);
    }

    @Override
    public void onConfirm(MultiSelectDialog dialog, ArrayList<String> allCheckedItems) {
        // The dialog's checked list becomes the selection by reference before the text is rebuilt
        // from it.
        this.selectedOptionsValue = allCheckedItems;
        this.refreshSelectedText();
        if(this.checkChangedCallback != null) {
            this.checkChangedCallback.run();
        }
    }

    public void setItemSpacing(double fontSize, int fontWeight, Integer textColour) {
        optionsHelper.setFontSize(fontSize);
        optionsHelper.setFontWeight(fontWeight);
        optionsHelper.setTextColour(textColour);
    }
}

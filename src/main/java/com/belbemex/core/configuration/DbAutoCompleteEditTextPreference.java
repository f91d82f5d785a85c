/*
 * Replaces the dialog's plain text field with a DbAutoCompleteEditText that fetches suggestions
 * for the preference key. onBindDialogView hides the standard field and adds the replacement with
 * its layout params, id and text, then starts the fetch, after saving any preset tags first;
 * onDialogClosed stores an accepted value as the preference text and saves it as a tag.
 */
package com.belbemex.core.configuration;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belbemex.core.views.DbAutoCompleteEditText;

public class DbAutoCompleteEditTextPreference extends EditTextPreference {
    private DbAutoCompleteEditText autoCompleteText = null;
    private String[] tags;


    public DbAutoCompleteEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DbAutoCompleteEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the replacement field, which is null until the dialog view has been bound.
     */
    @Override
    public EditText getEditText() {
        return autoCompleteText;
    }

    @Override
    protected synchronized void onBindDialogView(View view) {
        super.onBindDialogView(view);
        EditText editTextView = view.findViewById(android.R.id.edit);
        ViewGroup.LayoutParams layoutParams = editTextView.getLayoutParams();
        ViewGroup parentView = (ViewGroup) editTextView.getParent();
        String initialValue = editTextView.getText().toString();
        editTextView.setVisibility(View.GONE);
        autoCompleteText = new DbAutoCompleteEditText(getContext());
        autoCompleteText.setLayoutParams(layoutParams);
        autoCompleteText.invalidate();
        // Reuses android.R.id.edit and the original text, so the new field takes the hidden one's
        // place.
        autoCompleteText.setId(android.R.id.edit);
        autoCompleteText.setText(initialValue);

        parentView.addView(autoCompleteText);
        if (tags != null) {
            // The fetch runs only in the callback, after the tags have been saved.
            autoCompleteText.saveTagsThen(getKey(), new Runnable() {
                @Override
                public void run() {
                    autoCompleteText.fetchSuggestions(getKey());
                }
            }, tags);
        } else {
            autoCompleteText.fetchSuggestions(getKey());
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && autoCompleteText != null) {
            String value = autoCompleteText.getText().toString();
            // callChangeListener lets a listener reject the value; on rejection neither the
            // preference text nor the tag is saved.
            if (callChangeListener(value)) {
                setText(value);
                autoCompleteText.saveTags(getKey(), value);
            }
        }
    }


}

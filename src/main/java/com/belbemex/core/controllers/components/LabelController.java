/*
 * Drives a form label: it styles a UILabel from its LabelModel, shows the stored value as text,
 * and reports text edits back to the editable-form base as value changes and validation. setModel
 * and setView must both run before onRender, which reads the model and label fields they fill.
 * Values pass through {LB} substitution on the way in and out, so a literal {LB} token becomes a
 * line break. The {DateTimeNow} placeholder is expanded only when the value is read as a string.
 * Link clicks in the label are handed to dispatchEvent as a URL navigation action.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.editableform.DefaultValueResolver;
import com.belbemex.core.models.components.LabelModel;
import com.belbemex.core.views.components.UILabel;
import com.belbemex.core.views.text.UIBaseTextBox;

import java.util.Date;
import java.util.List;

import unnamed.ComponentController;
import unnamed.EditableFormComponent;
import unnamed.TextLinkifier;

/**
 * Controller for the label in views.
 * <br>
 */
public class LabelController extends EditableFormComponent<LabelModel, UILabel> implements TextWatcher,
        TextLinkifier.UrlClickListener {

    private LabelModel model;

    private UILabel label;

    /**
     * Opens the given value as a URL through the application's activity navigator, passing false
     * as the last argument.
     */
    private void persistValue(String value) {
        CoreApplication.getInstance().getActivityNavigator().openUrl(getActivity(), value, false);
    }

    /**
     * Shared styling helper that copies font, placeholder, alignment, truncation and background
     * settings from the model onto any UIBaseTextBox. Font weight is applied only when the model
     * sets one. A border is applied only when its weight is non-null and non-zero and its colour
     * is non-blank and parses; for example, weight 2 with an unparseable colour leaves the box
     * without a border.
     */
    public static void applyLabelStyle(LabelModel model, UIBaseTextBox textBox, FrameLayout background) {

        textBox.attachDecorator(true, background);
        textBox.setPlaceholderTextFontSize(model.getPlaceholderTextFontSize());
        textBox.setPlaceholderTextWeight(model.getPlaceholderTextWeight());

        textBox.setPlaceholderTextColour(model.getPlaceholderTextColour());

        textBox.setFontColour(model.getTextColour());
        textBox.setSizeOfFont(model.getSizeOfFont());

        Integer fontWeightValue = model.getFontWeightValue();
        if (fontWeightValue != null) {
            textBox.setFontWeight(fontWeightValue);
        }

        textBox.setIsItalic(model.getIsItalic());

        textBox.setPlaceholderText(model.getPlaceholderText());

        textBox.setAlignment(model.getAlignment());
        textBox.setDoNotTruncate(model.getDoNotTruncate());
        textBox.setBackgroundColor(model.getBackgroundColor());

        if (model.getBorderWeight() != null && model.getBorderWeight() != 0) {
            if (model.getBorderColor() != null && !model.getBorderColor().trim().isEmpty()) {
                final Integer rgbValue = ValueParser.parseColorOrNull(model.getBorderColor());
                if (rgbValue != null) {
                    textBox.setPaddingAll(rgbValue, model.getBorderWeight());
                }
            }
        }
    }

    @Override
    protected String getModelValue(LabelModel mModel) {
        return mModel.getTextValue();
    }

    @Override
    public UILabel getView() {
        return label;
    }

    @Override
    public void setModel(LabelModel model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void setView(UILabel component) {
        super.setView(component);
        label = component;
    }

    @Override
    protected void onRender(Bundle mSavedInstanceState, boolean isResuming) {
        super.onRender(mSavedInstanceState, isResuming);
        // The label is styled and wired before its text is set. The watcher is added last, so
        // setting the initial text is not reported back through this controller's watcher
        // callbacks.
        applyLabelStyle(model, label, getPopupBase());
        label.setDetectURLs(model.isDetectURLs());
        label.setOnUrlClickedListener(this);
        label.setTextValue(getValueString());
        label.addTextWatcher(this);
    }

    @Override
    public void onUrlClicked(String url) {
        // Hands the URL action to dispatchEvent together with a callback that opens the URL.
        dispatchEvent(ComponentController.NavigationAction.URL, () -> persistValue(url));
    }

    @Override
    protected void displayError(String error, boolean isFieldErrorFromForm) {
    }

    @Override
    protected void clearDisplayedError() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change is reported to the form base at once; validation waits until
        // afterTextChanged.
        notifyValueChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateCurrent();
    }

    @Override
    protected void displayWarning(String warning) {

    }

    @Override
    public Object getRawValue() {

        final String raw = label.getTextValue();
        // The pattern escapes the braces because they are regex quantifier characters; for
        // example, "A{LB}B" becomes A, a newline, then B. A null text is returned as null.
        return raw != null ? raw.replaceAll("\\{LB\\}", "\n") : raw;
    }

    @Override
    public Class<?> getValueType() {
        return String.class;
    }

    @Override
    public String extractValue(List<Object> rawValue) {
        // Joining several raw values into one string is left to the shared resolver.
        return DefaultValueResolver.INSTANCE.joinValues(rawValue);
    }

    @Override
    public void setDisplayValue(String value) {
        // The same {LB} to newline substitution as on read, so shown text and raw value use the
        // same line breaks.
        final String updated = value != null ? value.replaceAll("\\{LB\\}", "\n") : value;
        label.setTextValue(updated);
    }

    @Override
    public String getValueString() {
        // Falls back to the model's configured text when the form base holds no value.
        String text = super.getValueString();
        if(text==null){
            text = model.getTextValue();
        }
        // Only an exact {DateTimeNow} value is replaced, with the current time in dd/MM/yyyy HH:mm
        // format. If formatting yields null, the placeholder text is kept.
        if("{DateTimeNow}".equals(text)){
            text = DateUtils.formatDate(new Date(),"dd/MM/yyyy HH:mm");
            if(text==null){
                text = "{DateTimeNow}";
            }
        }
        return text != null ? text.replaceAll("\\{LB\\}", "\n") : text;
    }

}

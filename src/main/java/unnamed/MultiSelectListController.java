package unnamed;

import android.os.Bundle;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.MultiSelectListComponentModel;
import com.belbemex.core.views.components.UIMultiSelectListComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A list field whose options are picked in a dialog; the value is the picked options joined with
 * the model's delimiter (a comma when none is set).
 */
public class MultiSelectListController<M extends MultiSelectListComponentModel, V extends UIMultiSelectListComponent>
        extends EditableFormComponent<M, V> {

    private String resolveDelimiter() {
        String delimiter = getModel().getDelimiter();
        return delimiter == null ? "," : delimiter;
    }

    private ArrayList<String> splitToList(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return list;
        }
        for (String item : Arrays.asList(value.split(java.util.regex.Pattern.quote(resolveDelimiter())))) {
            list.add(item.trim());
        }
        return list;
    }

    @Override
    protected void onRender(Bundle savedState, boolean restoreState) {
        M model = getModel();
        V view = getView();
        view.createHelper();
        view.setDelimiter(resolveDelimiter());
        Integer parsedColour = ValueParser.parseColorOrNull(model.getTextColour());
        int textColour = parsedColour != null ? parsedColour : 0xff000000;
        view.setItemSpacing(model.getSizeOfFont(), model.getFontWeightValue(), textColour);
        String[] items = model.getListItems();
        if (items != null) {
            for (String item : items) {
                view.configureOptionItem(item, model.getSizeOfFont(), model.getFontWeightValue(), false, textColour);
            }
        }
        view.setOtherOptionVisible(model.isShowOtherOptionForUserInput());
        view.setFocusCallback(this::requestFocus);
        view.setOnCheckChangedCallback(() -> {
            if (isNested()) {
                validateCurrent();
            }
            notifyValueChanged();
        });
        super.onRender(savedState, restoreState);
    }

    @Override
    public String getRawValueString() {
        return getView().getSelectedOptionsValueText();
    }

    @Override
    public Object getRawValue() {
        return getView().getSelectedOptionsValue();
    }

    @Override
    public Class<?> getValueType() {
        return ArrayList.class;
    }

    @Override
    protected String getModelValue(M model) {
        return model.getSelectedValues();
    }

    @Override
    public String extractValue(List<Object> values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Object> it = values.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(resolveDelimiter());
            }
        }
        return sb.toString();
    }

    @Override
    protected void displayError(String msg, boolean criticalError) {
        getView().addError(msg, criticalError);
    }

    @Override
    protected void clearDisplayedError() {
        getView().clearErrors();
    }

    @Override
    protected void displayWarning(String msg) {
        getView().removeError(msg);
    }

    @Override
    public void setDisplayValue(String value) {
        V view = getView();
        view.setSelectedOptions(splitToList(value));
        view.refreshSelectedText();
    }
}

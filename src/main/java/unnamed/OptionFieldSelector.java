/*
 * Presents a radio-button model as a single-choice option list: the model's selected value is the
 * field value, a display value becomes a one-item view selection, and validation rejects more than
 * one chosen item.
 */
package unnamed;

import com.belbemex.core.models.components.RadioButtonModel;
import com.belbemex.core.views.components.UIRadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class OptionFieldSelector extends CheckboxListPresenter<RadioButtonModel, UIRadioButton> {

    private void setMultiSelectAllowed(boolean isAllowed) {
        getView().setAllowMultiSelectSingleOptions(isAllowed);
    }

    @Override
    protected String getModelValue(RadioButtonModel model) {
        return model.getSelectedValue();
    }

    @Override
    protected ValidationOutcome validateCustom(boolean solution, String s, Object o) {
        ValidationOutcome result = super.validateCustom(solution, s, o);
        // The value must be an ArrayList or the cast throws; more than one entry replaces the
        // parent's result with a page error, which is shown only when solution is true.
        if (o != null) {
            if (((ArrayList) o).size() > 1) {
                result = ValidationOutcome.PAGE_ERROR;
                if (solution) {
                    showError("Cannot select more then 1 item", true);
                }
            } else {
                showWarning("Cannot select more then 1 item");
            }
        }
        return result;
    }

    @Override
    public void setDisplayValue(String subject) {
        // Multi-select is allowed only while the selection is written, and is switched off again
        // once it is set.
        setMultiSelectAllowed(true);

        if (subject == null || subject.isEmpty()) {
            getView().setSelectedOptions(new ArrayList<String>());
        } else {
            String[] options = getModel().getListItems();
            if (!(getModel().isShowOtherOptionForUserInput()) && options != null && !Arrays.asList(options).contains(subject)) {
                showOtherOption(true);
            }
            getView().setSelectedOptions(new ArrayList<>(Collections.singletonList(subject)));
        }
        setMultiSelectAllowed(false);
    }
}

/*
 * Checks a single-select list field: the superclass's multi-select validation runs first, then a
 * raw value that is an ArrayList of two or more options turns the outcome into a page error, with
 * a message shown only when displayOutput is set.
 */
package unnamed;

import com.belbemex.core.models.components.SingleSelectListComponentModel;
import com.belbemex.core.views.components.UISingleSelectListComponent;

import java.util.ArrayList;

/**
 * A list field with at most one picked option: more than one is an error.
 */
public class SingleSelectListController extends MultiSelectListController<SingleSelectListComponentModel, UISingleSelectListComponent> {

    @Override
    protected ValidationOutcome validateCustom(boolean displayOutput, String value, Object rawValue) {
        ValidationOutcome result = super.validateCustom(displayOutput, value, rawValue);
        if (rawValue instanceof ArrayList && ((ArrayList<?>) rawValue).size() > 1) {
            if (displayOutput) {
                showError("Cannot select more then 1 item", true);
            }
            // The error outcome is returned even when no message is shown, so a silent check still
            // fails; otherwise the superclass's outcome stands.
            return ValidationOutcome.PAGE_ERROR;
        }
        return result;
    }
}

/*
 * Controller base that fixes the model to ConsentPrompt and the view to ConsentPromptRow.
 */
package unnamed;

import com.belbemex.core.models.patientconsent.ConsentPrompt;
import com.belbemex.core.views.patientconsent2.ConsentPromptRow;

public abstract class ConsentPromptController extends
		ComponentController<ConsentPrompt, ConsentPromptRow> {

}

/*
 * Button controller for save buttons. It accepts only SaveButtonModel and UISaveButton, shows the
 * button only when nested, and always draws it unpressed. A click asks the focused detail
 * controller to save the form and, inside a BelbemexHubActivity, sets the activity result
 * afterwards.
 */
package unnamed

import android.content.Context
import android.view.View
import com.belbemex.core.models.components.button.ButtonModel
import com.belbemex.core.models.components.button.SaveButtonModel
import com.belbemex.core.ui.BelbemexHubActivity
import com.belbemex.core.views.components.button.UIButton
import com.belbemex.core.views.components.button.UISaveButton
import com.belbemex.corex.helpers.logError

class SaveButtonController : ButtonController() {

	override fun getModel(): SaveButtonModel {
		return super.getModel() as SaveButtonModel
	}

	override fun getView(): UISaveButton {
		return super.getView() as UISaveButton
	}

	override fun isVisible(): Boolean {
		return isNested() && super.isVisible()
	}

	override fun setModel(model: ButtonModel) {
		// Rejecting other model types keeps the cast in getModel valid; setView guards the view
		// the same way.
		if (model !is SaveButtonModel) {
			throw IllegalArgumentException()
		}
		super.setModel(model as SaveButtonModel)
	}

	override fun setupClickListener() {
		getView().setOnClickListener{ onSaveClick(it) }
	}

	override fun setView(button: UIButton) {
		if (button !is UISaveButton) {
			throw IllegalArgumentException()
		}
		super.setView(button as UISaveButton)
	}

	override fun showStage(stage: ButtonController.ButtonStage) {
		// The requested stage is ignored.
		super.showStage(ButtonStage.UNPRESSED)
	}

	private fun onSaveClick(view: View) {
		if (!isNested()) {
			return
		}

		// If the manager's focus is not a HubDetailController, the click is logged and ignored.
		val saveButton = getManager().getFocus() as? HubDetailController
		if (saveButton == null) {
			this.logError("Save button is not in a detail view")
			return
		}

		// Get the save's callback to tell the activity it's completed
		val callback: Runnable? = if (getView().getContext() as? BelbemexHubActivity != null) {
			val activity = getView().getContext() as BelbemexHubActivity

			// setResult(-1) is Activity.RESULT_OK, run by the save as its completion callback.
			Runnable { setResultOk(activity) }
		} else {
			null
		}

		// The callback is null when the view is not in a BelbemexHubActivity, so no result is set.
		saveButton.saveFormWith(callback)
	}

	private fun setResultOk(context: Context) {
		(context as BelbemexHubActivity).setResult(-1)
	}
}

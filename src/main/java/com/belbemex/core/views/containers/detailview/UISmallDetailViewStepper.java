/*
 * Replaces the parent's row of step views with a single current-step display, previous and next
 * buttons and a step dropdown, all driven by a list of StepModel objects. setSteps builds the
 * models and shows the controller's current index. showStep marks the chosen model as selected and
 * copies its name and validation state into the shared labels. Button and popup moves go through
 * controller.select and proceed only on true, while the index setters change the models directly.
 */
package com.belbemex.core.views.containers.detailview;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.controllers.containers.gridlayout.GridStateTracker;
import com.belbemex.core.helpers.ui.ViewUtils;

import java.util.ArrayList;

public class UISmallDetailViewStepper extends UIDetailViewStepper implements View.OnClickListener, StepSelector {
	private LinearLayout dropdownAnchor;
	private Button prevButton, nextButton;
	private TextView currentStepName;
	private TextView optionalText;
	private ImageView validationIcon;
	private ArrayList<StepModel> stepModels;
	/**
	 * moveToStep needs this to be set, which happens once showStep first accepts an index.
	 */
	private StepModel selectedStep;

	public UISmallDetailViewStepper(Context context, AttributeSet set) {
		super(context, set);
		// The parent constructor has already inflated the layout and run its own private
		// initViews, so these lookups find the buttons in the same view hierarchy.
		initViews();
		bindClickListeners();
	}

	private void initViews() {
		prevButton = (Button) findViewById(R.id.previousButton);
		nextButton = (Button) findViewById(R.id.nextButton);
		dropdownAnchor = (LinearLayout) findViewById(R.id.stepDropdownAnchor);
		currentStepName = (TextView) findViewById(R.id.stepName);
		optionalText = (TextView) findViewById(R.id.optionalText);
		validationIcon = (ImageView) findViewById(R.id.validationIcon);

		stepModels = new ArrayList<StepModel>();
	}

	private void moveToStep(int dirStep) {
		if (controller != null) {
			// Skips hidden steps in the chosen direction. Example: with five steps, step 1 shown
			// and step 2 hidden, moveNext tries 2, then 3, and asks the controller for 3. If no
			// visible step remains, the index ends at -1 or the size, which showStep ignores.
			int stepIndex = selectedStep.getStepNumber () + dirStep;
			while (stepIndex >= 0 && stepIndex < stepModels.size()) {
				if (stepModels.get(stepIndex).isVisible()) {
					break;
				} else {
					stepIndex += dirStep;
				}
			}

			if (controller.select(stepIndex, false)) {
				showStep(stepIndex);
			}
		}
	}

	private void moveNext() {
		moveToStep(1);
	}

	private void movePrevious() {
		moveToStep(-1);
	}

	private void showStep(int step) {
		if (step >= 0 && step < stepModels.size()) {
			StepModel stepModel = stepModels.get(step);
			// The new model is flagged before the old one is cleared, and the identity check keeps
			// a re-shown step selected, as when setStepValidation refreshes the current step.
			stepModel.setSelected(true);
			if (selectedStep != null && selectedStep != stepModel) {
				// unselect last one
				selectedStep.setSelected(false);
			}
			
			selectedStep = stepModel;
			currentStepName.setText(stepModel.getName());
			optionalText.setVisibility(View.GONE);

			// Validation values other than 0, 1 and 2 leave the icon as it was.
			switch (stepModel.getValidationState()) {
				case 0: {
					validationIcon.setVisibility(GONE);
					break;
				}
				case 1: {
					validationIcon.setVisibility(VISIBLE);
					validationIcon.setImageResource(R.drawable.validationWarningIcon);
					break;
				}
				case 2: {
					validationIcon.setVisibility(VISIBLE);
					validationIcon.setImageResource(R.drawable.validationErrorIcon);
					break;
				}
			}
		}
	}
	
	private void bindClickListeners() {
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		dropdownAnchor.setOnClickListener(this);
	}

	private void showStepMenu() {
		if (controller == null) {
			return;
		}
		DetailStepPopup stepPopup = new DetailStepPopup(getContext(), stepModels, controller.getCount());
		stepPopup.setStepSelectionListener(this);
		int yOff = dropdownAnchor.getHeight();

		View contentView = stepPopup.getContentView();
		Point screenSize = ViewUtils.getScreenSize(getContext());
		int[] pos = new int[2];
		dropdownAnchor.getLocationOnScreen(pos);

		// Open the popup upwards when the anchor reaches into the lower half of the screen.
		if ( (pos[1] + dropdownAnchor.getHeight()) > (screenSize.y / 2) ) {
			// Measures the popup at full screen width and at most the height from the status bar
			// down to the anchor's top, then shifts it up by that height. Example: on a 1920-pixel
			// screen, an anchor at y 1200 with height 100 gives 1300 > 960, so this branch runs.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pos[1]- ViewUtils.getStatusBarHeight(getContext()), View.MeasureSpec.AT_MOST));
			int contentHeight = contentView.getMeasuredHeight();
			stepPopup.setHeight(contentHeight);
			yOff = -contentHeight;
		} else {
			contentView.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		stepPopup.showAsDropDown(dropdownAnchor, 0, yOff);
	}

	/**   StepSelector (Step Popup callback)   **/
	@Override
	public boolean selectStep(int step) {
		if (controller != null && controller.select(step, false)) {
			showStep(step);
			return true;
		}

		return false;
	}
	
	@Override
	public void markComplete(int step) {
		// Only the model's flag changes; the labels of the shown step are not refreshed.
		if (step >= 0 && step < stepModels.size ( )) {
			StepModel stepModel = stepModels.get(step);
			stepModel.setComplete(true);
		}
	}

	@Override
	public void selectStepAt(int step) {
		// Indexes at or past the end are ignored, and negative ones clamp to 0; no controller
		// check is made.
		if (step >= stepModels.size()) {
			return;
		}
		if (step < 0) {
			step = 0;
		}

		showStep(step);
	}

	@Override
	public void setStepVisible (int index, boolean visible) {
		StepModel stepModel = stepModels.get(index);
		stepModel.setVisible(visible);
		// If all steps are hidden, hide the stepper.
		boolean stepsEmpty = !visible;
		if (!visible) {
			for (StepModel model : stepModels) {
				if (model.isVisible()) {
					stepsEmpty = false;
					break;
				}
			}
		}

		if (stepsEmpty) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void setStepValidation(int index, int iconState) {
		StepModel stepModel = stepModels.get(index);
		stepModel.setValidationState (iconState);
		// The icon is refreshed only when the changed step is the one shown
		if (stepModel == selectedStep) {
			showStep(index);
		}
	}

	@Override
	public void setSteps(ArrayList<String> stepNames, GridStateTracker gridLayout, boolean detailViewFlow) {
		// The parent's row container is made visible but left empty; only the models are rebuilt.
		stepContainer.setVisibility(View.VISIBLE);
		stepModels.clear ( );
		controller = gridLayout;

		if (stepNames == null || stepNames.isEmpty()) {
			return;
		}

		for (int i = 0; i < stepNames.size(); i++) {
			StepModel model = new StepModel();
			model.setName(stepNames.get(i));
			model.setStepNumber(i);
			if (detailViewFlow) {
				// Models start disabled, which UISmallDetailViewStep reads as readonly.
				model.setEnabled(true);
			}
			if (gridLayout.canSelect(i)) {
				model.setOptional(true);
			}
			stepModels.add(model);
		}
		
		// Shows the controller's current index; an index at or past the end shows nothing new.
		selectStepAt(gridLayout.getCurrentIndex());
	}

	/** View.OnClickListener */
	@Override
	public void onClick(View v) {
		if (v == prevButton) {
			movePrevious();
		} else if (v == nextButton){
			moveNext();
		} else if (v == dropdownAnchor) {
			showStepMenu();
		}
	}

	@Override
	public void removeAllViews() {
		stepContainer.removeAllViews();
		stepModels.clear();
	}
}

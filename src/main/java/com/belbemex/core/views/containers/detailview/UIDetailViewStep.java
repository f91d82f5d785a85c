/*
 * Draws one step of the wide stepper as a set of inflated icons and a name label. select and
 * deselect derive a StepStatus from isComplete, isOptional and the constructor's optionalStep
 * flag, and setStepStatus hands it to three renderers that toggle icon visibility and opacity.
 * markComplete, setOptional and setRequired change a flag and then call refreshState, which
 * replays select or deselect so the icons follow at once. The constructor ends with deselect, so
 * every step starts out rendered as unselected.
 */
package com.belbemex.core.views.containers.detailview;


import com.belbemex.core.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


// ==========================    UIDetailViewStep    =======================
public class UIDetailViewStep extends LinearLayout {

	private int stepNumber = 0;

	private boolean isComplete = false;
	private boolean isOptional = false;
	private boolean isSelected = false;
	/**
	 * Fixed at construction; when false, select and deselect ignore isComplete and isOptional and
	 * always use the INCOMPLETE states.
	 */
	private boolean optionalStep = false;
	/**
	 * Only ever holds one of the six non-readonly values, because select and deselect produce
	 * nothing else; the renderers have no READONLY cases.
	 */
	private StepStatus currentStatus = StepStatus.INCOMPLETE_UNSELECTED;

	private TextView tvStepName, tvOptional;

	private ImageView incompleteIcon,
			completeIcon,
			optionalIcon,
			completeUnselectedIcon,
			completeSelectedIcon,
			incompleteUnselectedIcon,
			incompleteSelectedIcon,
			validationIcon;

	public UIDetailViewStep(Context context,
							int stepNumber,
							String stepName,
							boolean optionalStep) {
		super(context);

		this.stepNumber = stepNumber;
		this.optionalStep = optionalStep;

		LinearLayout.inflate(context, R.layout.detailViewStep, this);
		initViews();

		tvStepName.setText(stepName);

		// Calls deselect rather than assigning a status directly, so all icons and the text
		// opacity are set before the view is first shown.
		deselect();
	}

	/**
	 * Every id here must exist in the detailViewStep layout; a missing one leaves its field null,
	 * and the first render then throws.
	 */
	private void initViews() {
		// Incomplete
		incompleteIcon = (ImageView) findViewById(R.id.incompleteIcon);

		// Complete
		completeIcon = (ImageView) findViewById(R.id.completeIcon);

		// Optional
		optionalIcon = (ImageView) findViewById(R.id.optionalIcon);

		// Complete Unselected
		completeUnselectedIcon = (ImageView) findViewById(R.id.completeUnselectedIcon);

		// Incomplete Unselected
		incompleteUnselectedIcon = (ImageView) findViewById(R.id.incompleteUnselectedIcon);

		// Incomplete Selected
		incompleteSelectedIcon = (ImageView) findViewById(R.id.incompleteSelectedIcon);
		completeSelectedIcon = (ImageView) findViewById(R.id.completeSelectedIcon);

		tvStepName = (TextView) findViewById(R.id.stepName);
		tvOptional = (TextView) findViewById(R.id.optionalText);

		validationIcon = (ImageView) findViewById(R.id.validationIcon);
	}

	private void refreshState() {
		if (isSelected) {
			select();
		} else {
			deselect();
		}
	}

	/**
	 * Leaves exactly one of the incomplete, complete and optional icons visible; the optional icon
	 * is dimmed to 0.7 opacity when unselected.
	 */
	private void applyCompletionIcons() {
		switch (currentStatus) {
			case INCOMPLETE_SELECTED:
			case INCOMPLETE_UNSELECTED: {
				incompleteIcon.setVisibility(View.VISIBLE);
				completeIcon.setVisibility(View.GONE);
				optionalIcon.setVisibility(View.GONE);
				break;
			}
			case COMPLETE_SELECTED:
			case COMPLETE_UNSELECTED: {
				incompleteIcon.setVisibility(View.GONE);
				completeIcon.setVisibility(View.VISIBLE);
				optionalIcon.setVisibility(View.GONE);
				break;
			}
			case OPTIONAL_SELECTED: {
				incompleteIcon.setVisibility(View.GONE);
				completeIcon.setVisibility(View.GONE);
				optionalIcon.setVisibility(View.VISIBLE);
				optionalIcon.setAlpha(1.0f);
				break;
			}
			case OPTIONAL_UNSELECTED: {
				incompleteIcon.setVisibility(View.GONE);
				completeIcon.setVisibility(View.GONE);
				optionalIcon.setVisibility(View.VISIBLE);
				optionalIcon.setAlpha(0.7f);
				break;
			}
		}
	}

	/**
	 * OPTIONAL_SELECTED shares the incomplete-selected icon and OPTIONAL_UNSELECTED the
	 * incomplete-unselected one, so exactly one of the four icons ends up visible.
	 */
	private void applySelectionIcons() {
		switch (currentStatus) {
			case INCOMPLETE_SELECTED:
			case OPTIONAL_SELECTED: {
				incompleteUnselectedIcon.setVisibility(View.GONE);
				incompleteSelectedIcon.setVisibility(View.VISIBLE);
				completeUnselectedIcon.setVisibility(View.GONE);
				completeSelectedIcon.setVisibility(View.GONE);
				break;
			}
			case COMPLETE_SELECTED: {
				incompleteUnselectedIcon.setVisibility(View.GONE);
				incompleteSelectedIcon.setVisibility(View.GONE);
				completeUnselectedIcon.setVisibility(View.GONE);
				completeSelectedIcon.setVisibility(View.VISIBLE);
				break;
			}

			case COMPLETE_UNSELECTED: {
				incompleteUnselectedIcon.setVisibility(View.GONE);
				incompleteSelectedIcon.setVisibility(View.GONE);
				completeUnselectedIcon.setVisibility(View.VISIBLE);
				completeSelectedIcon.setVisibility(View.GONE);
				break;
			}
			case OPTIONAL_UNSELECTED:
			case INCOMPLETE_UNSELECTED: {
				incompleteUnselectedIcon.setVisibility(View.VISIBLE);
				incompleteSelectedIcon.setVisibility(View.GONE);
				completeUnselectedIcon.setVisibility(View.GONE);
				completeSelectedIcon.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Name opacity is 1.0 when selected, 0.7 for an unselected optional or complete step, and 0.6
	 * for an unselected incomplete one.
	 */
	private void applyTextAlpha() {
		switch (currentStatus) {
			case INCOMPLETE_SELECTED:
			case COMPLETE_SELECTED:
			case OPTIONAL_SELECTED: {
				tvStepName.setAlpha(1.0f);
				break;
			}
			case OPTIONAL_UNSELECTED:
			case COMPLETE_UNSELECTED: {
				tvStepName.setAlpha(0.7f);
				break;
			}
			case INCOMPLETE_UNSELECTED: {
				tvStepName.setAlpha(0.6f);
				break;
			}
		}
	}

	private void setStepStatus(StepStatus status) {
		currentStatus = status;
		applySelectionIcons();
		applyCompletionIcons();
		applyTextAlpha();
	}

	/**
	 * Only the first call re-renders; no method in this class clears the flag again.
	 */
	public void markComplete() {
		if (!isComplete) {
			isComplete = true;
			refreshState();
		}
	}

	/**
	 * Hides the optional label and recentres the name vertically; setOptional shows the label
	 * again but leaves the gravity as set here.
	 */
	public void setRequired() {
		isOptional = false;
		tvOptional.setVisibility(GONE);
		tvStepName.setGravity(Gravity.CENTER_VERTICAL);
		refreshState();
	}

	public void setOptional() {
		tvOptional.setVisibility(VISIBLE);
		isOptional = true;
		refreshState();
	}

	/**
	 * With optionalStep true, isOptional wins over isComplete. Example: a complete step that is
	 * not optional gives COMPLETE_SELECTED, while the same step with isOptional set gives
	 * OPTIONAL_SELECTED.
	 */
	public void select() {
		isSelected = true;
		if (!optionalStep) {
			setStepStatus(StepStatus.INCOMPLETE_SELECTED);
			return;
		}
		if (this.isComplete) {
			if (this.isOptional) {
				setStepStatus(StepStatus.OPTIONAL_SELECTED);
				return;
			}

			setStepStatus(StepStatus.COMPLETE_SELECTED);
		} else {
			if (this.isOptional) {
				setStepStatus(StepStatus.OPTIONAL_SELECTED);
			} else {
				setStepStatus(StepStatus.INCOMPLETE_SELECTED);
			}
		}
	}

	/** Accessors */
	public StepStatus getCurrentStatus() {
		return currentStatus;
	}

	public boolean getIsComplete() {
		return isComplete;
	}

	public int getStepNumber() {
		return stepNumber;
	}

	public TextView getTvOptional() {
		return tvOptional;
	}

	public TextView getTvStepName() {
		return tvStepName;
	}

	/**
	 * Returns this class's own flag, which only select and deselect set, not the View selection
	 * state changed by setSelected.
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Mirrors select with the UNSELECTED states and the same precedence of isOptional over
	 * isComplete.
	 */
	public void deselect() {
		isSelected = false;
		if (!optionalStep) {
			setStepStatus(StepStatus.INCOMPLETE_UNSELECTED);
			return;
		}

		if (isComplete) {
			if (isOptional) {
				setStepStatus(StepStatus.OPTIONAL_UNSELECTED);
				return;
			}

			setStepStatus(StepStatus.COMPLETE_UNSELECTED);
		} else {
			if (isOptional) {
				setStepStatus(StepStatus.OPTIONAL_UNSELECTED);
			} else {
				setStepStatus(StepStatus.INCOMPLETE_UNSELECTED);
			}
		}
	}

	/**
	 * Values other than 0, 1 and 2 leave the icon's visibility and image unchanged.
	 */
	public void setValidationIcon(int iconState) {
		// 0 hides the icon; 1 and 2 show one of the two validation images
		switch (iconState) {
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

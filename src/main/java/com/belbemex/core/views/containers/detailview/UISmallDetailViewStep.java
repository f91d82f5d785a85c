/*
 * Renders one StepModel as a compact step indicator. bindModel turns the model's enabled,
 * selected, complete and optional flags into a StepStatus; applyStateIcons then shows exactly one
 * of nine state icons, and applyTextAlpha dims the labels. The constructor flags choose the icon
 * variant: showName picks the highlighted set, compactMode the compact set, and otherwise the
 * plain set is used. The constructor's enabled flag only affects opacity and is separate from the
 * model's enabled flag, which decides the readonly states. The model is read once, in the
 * constructor.
 */
package com.belbemex.core.views.containers.detailview;


import com.belbemex.core.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class UISmallDetailViewStep extends LinearLayout {
	private StepModel model;
	private TextView tvStepName;
	private TextView tvOptional;
	/**
	 * Checked before compact, so a highlighted step uses the highlighted icons even in compact
	 * mode.
	 */
	private boolean highlighted;
	private boolean compact;
	/**
	 * When false, icons and text are dimmed to 0.3; this is independent of model.isEnabled.
	 */
	private boolean enabled = true;
	/**
	 * Starts as INCOMPLETE_UNSELECTED, but bindModel always overwrites it during construction.
	 */
	private StepStatus status = StepStatus.INCOMPLETE_UNSELECTED;

	private ImageView validationIcon,
			readonlyAltIcon,
			selectedIcon,
			selectedAltIcon,
			selectedOptionalIcon,
			completeIcon,
			completeAltIcon,
			optionalIcon,
			incompleteIcon,
			incompleteAltIcon;

	/**
	 * showName, compactMode and enabled are stored before bindModel runs, because every renderer
	 * reads them.
	 */
	public UISmallDetailViewStep(Context c, StepModel stepModel, boolean showName, boolean compactMode, boolean enabled) {
		super(c);
		model = stepModel;
		highlighted = showName;
		compact = compactMode;
		this.enabled = enabled;
		// Inflates the same layout as the wide step, so the small icon ids must be present in it.
		LinearLayout.inflate(c, R.layout.detailViewStep, this);
		initViews();
		bindModel();
	}

	/**
	 * The field names do not always match the ids: optionalIcon holds the compact complete icon,
	 * selectedOptionalIcon the compact selected one, and readonlyAltIcon the compact incomplete
	 * one.
	 */
	private void initViews() {
		tvStepName = (TextView) findViewById(R.id.stepName);
		tvOptional = (TextView) findViewById(R.id.optionalText);

		// Optional Icons
		optionalIcon = (ImageView) findViewById(R.id.smallCompleteIconCompact);
		selectedOptionalIcon = (ImageView) findViewById(R.id.smallSelectedIconCompact);

		// Complete Icons
		completeIcon = (ImageView) findViewById(R.id.smallCompleteIcon);
		completeAltIcon = (ImageView) findViewById(R.id.smallCompleteIconHighlighted);

		// Readonly Icons
		readonlyAltIcon = (ImageView) findViewById(R.id.smallIncompleteIconCompact);

		// Incomplete Icons
		incompleteIcon = (ImageView) findViewById(R.id.smallIncompleteIcon);
		incompleteAltIcon = (ImageView) findViewById(R.id.smallIncompleteIconHighlighted);

		// Selected Icons
		selectedIcon = (ImageView) findViewById(R.id.smallSelectedIcon);
		selectedAltIcon = (ImageView) findViewById(R.id.smallSelectedIconHighlighted);

		// Status Icons
		validationIcon = (ImageView) findViewById(R.id.validationIcon);
	}

	/**
	 * Every branch sets all nine state icons and leaves exactly one visible, trying the
	 * highlighted variant first, then compact, then plain. All four selected states share one icon
	 * per variant at full opacity.
	 */
	private void applyStateIcons() {
		// 0.3 is used only for unselected, non-readonly states of a view built with enabled false.
		float disabledAlpha = 0.3f;
		float unselectedAlpha = 0.7f;
		switch (status) {
			case COMPLETE_SELECTED:
			case INCOMPLETE_SELECTED:
			case OPTIONAL_SELECTED:
			case READONLY_SELECTED: {
				// Example: highlighted shows selectedAltIcon, compact alone shows
				// selectedOptionalIcon, and neither shows selectedIcon.
				if (highlighted) {
					selectedAltIcon.setAlpha(1.0f);
					selectedAltIcon.setVisibility(View.VISIBLE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);

					optionalIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					completeAltIcon.setVisibility(View.GONE);
					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);
				} else if (compact) {
					selectedOptionalIcon.setAlpha(1.0f);
					selectedOptionalIcon.setVisibility(View.VISIBLE);
					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);

					optionalIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					completeAltIcon.setVisibility(View.GONE);
					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);
				} else {
					selectedIcon.setAlpha(1.0f);
					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.VISIBLE);
					selectedOptionalIcon.setVisibility(View.GONE);

					optionalIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					completeAltIcon.setVisibility(View.GONE);
					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);
				}
				break;
			}
			// A completed, unselected step uses a completion icon at 0.7 opacity; in compact mode
			// that is the icon held in optionalIcon.
			case COMPLETE_UNSELECTED: {
				if (highlighted) {
					completeAltIcon.setAlpha(unselectedAlpha);
					completeAltIcon.setVisibility(View.VISIBLE);

					optionalIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);

					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);
				} else if (compact) {
					optionalIcon.setAlpha(unselectedAlpha);
					optionalIcon.setVisibility(View.VISIBLE);

					completeAltIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);

					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);
				} else {
					completeIcon.setAlpha(unselectedAlpha);
					completeIcon.setVisibility(View.VISIBLE);

					completeAltIcon.setVisibility(View.GONE);
					optionalIcon.setVisibility(View.GONE);
					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);

					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);
				}
				break;
			}
			case INCOMPLETE_UNSELECTED:
			case OPTIONAL_UNSELECTED:
			case READONLY_UNSELECTED: {
				// READONLY_UNSELECTED always gets 0.7; the other two states get 0.7 when this view
				// is enabled and 0.3 when not. Example: INCOMPLETE_UNSELECTED in compact mode with
				// enabled false shows readonlyAltIcon at 0.3.
				float alpha = status == StepStatus.READONLY_UNSELECTED ? unselectedAlpha : (enabled ? unselectedAlpha : disabledAlpha);
				if (highlighted) {
					incompleteAltIcon.setAlpha(alpha);
					incompleteAltIcon.setVisibility(View.VISIBLE);

					readonlyAltIcon.setVisibility(View.GONE);
					incompleteIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					completeAltIcon.setVisibility(View.GONE);
					optionalIcon.setVisibility(View.GONE);

					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);
				} else if (compact) {
					readonlyAltIcon.setAlpha(alpha);
					readonlyAltIcon.setVisibility(View.VISIBLE);

					incompleteIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					completeAltIcon.setVisibility(View.GONE);
					optionalIcon.setVisibility(View.GONE);

					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);
				} else {
					incompleteIcon.setAlpha(alpha);
					incompleteIcon.setVisibility(View.VISIBLE);

					readonlyAltIcon.setVisibility(View.GONE);
					incompleteAltIcon.setVisibility(View.GONE);
					completeIcon.setVisibility(View.GONE);
					completeAltIcon.setVisibility(View.GONE);
					optionalIcon.setVisibility(View.GONE);

					selectedAltIcon.setVisibility(View.GONE);
					selectedIcon.setVisibility(View.GONE);
					selectedOptionalIcon.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * When this view is disabled, both labels drop to 0.3 whatever the status; otherwise they are
	 * 1.0 when selected and 0.7 when not.
	 */
	private void applyTextAlpha() {
		if (enabled) {
			float unselectedAlpha = 0.7f;
			switch (status) {
				case INCOMPLETE_SELECTED:
				case COMPLETE_SELECTED:
				case OPTIONAL_SELECTED:
				case READONLY_SELECTED: {
					tvStepName.setAlpha(1.0f);
					tvOptional.setAlpha(1.0f);
					break;
				}
				case COMPLETE_UNSELECTED:
				case INCOMPLETE_UNSELECTED:
				case READONLY_UNSELECTED:
				case OPTIONAL_UNSELECTED: {
					tvStepName.setAlpha(unselectedAlpha);
					tvOptional.setAlpha(unselectedAlpha);
					break;
				}
			}
		} else {
			tvStepName.setAlpha(0.3f);
			tvOptional.setAlpha(0.3f);
		}
	}

	private void bindModel() {
		tvStepName.setText(model.getName());
		// The optional label is always hidden here.
		tvOptional.setVisibility(GONE);

		// A model that is not enabled is readonly, whatever its complete and optional flags say.
		if (!model.isEnabled()) {
			if (model.isSelected()) {
				status = StepStatus.READONLY_SELECTED;
			} else {
				status = StepStatus.READONLY_UNSELECTED;
			}
		} else {
			// For enabled models, complete wins over optional. Example: selected, complete and
			// optional gives COMPLETE_SELECTED, while selected and optional only gives
			// OPTIONAL_SELECTED.
			if (model.isSelected()) {
				if (model.isComplete()) {
					status = StepStatus.COMPLETE_SELECTED;
				} else if (model.isOptional()) {
					status = StepStatus.OPTIONAL_SELECTED;
				} else {
					status = StepStatus.INCOMPLETE_SELECTED;
				}
			} else {
				if (model.isComplete()) {
					status = StepStatus.COMPLETE_UNSELECTED;
				} else if (model.isOptional()) {
					status = StepStatus.OPTIONAL_UNSELECTED;
				} else {
					status = StepStatus.INCOMPLETE_UNSELECTED;
				}
			}
		}

		// The order does not matter here, since applyStateIcons never touches validationIcon.
		setValidationIcon(model.getValidationState());
		applyStateIcons();
		applyTextAlpha();
	}

	public int getStepNumber() {
		return model.getStepNumber();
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

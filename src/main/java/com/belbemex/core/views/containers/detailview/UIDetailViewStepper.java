/*
 * Builds a horizontal row of UIDetailViewStep views from a list of names, with taps gated by a
 * GridStateTracker. setSteps rebuilds both the container's children and the steps list, whose
 * index equals each step's number. A tap asks controller.select; on true, the row scrolls to that
 * step, selects it and deselects all the others. The index-based setters act on the steps list
 * directly.
 */
package com.belbemex.core.views.containers.detailview;


import com.belbemex.core.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belbemex.core.controllers.containers.gridlayout.GridStateTracker;
import com.belbemex.core.views.CustomHorizontalScrollView;

import java.util.ArrayList;

public class UIDetailViewStepper extends FrameLayout {

	protected ArrayList<UIDetailViewStep> steps;

	// UI Elements
	private CustomHorizontalScrollView scrollView;
	protected LinearLayout stepContainer;

	protected GridStateTracker controller;

	public UIDetailViewStepper(Context context, AttributeSet attrs) {
		super(context, attrs);

		FrameLayout.inflate(context, R.layout.detailViewStepper, this);
		initViews();
	}

	/**
	 * Get all references to views from the view XML.
	 */
	private void initViews() {
		stepContainer = (LinearLayout) findViewById(R.id.stepContainer);
		scrollView = (CustomHorizontalScrollView) findViewById(R.id.stepScrollView);
		steps = new ArrayList<UIDetailViewStep>();
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * Scrolls even when the step is already selected; the selection itself changes only for a step
	 * that is not yet selected.
	 */
	private void selectStep(UIDetailViewStep step) {
		if (scrollView != null) {
			scrollView.smoothScrollTo(step.getLeft ( ), 0);
		}

		if (!step.isSelected()) {
			step.select();
			deselectOthers(step);
		}
	}

	private void deselectOthers (UIDetailViewStep stepSelected) {
		for (UIDetailViewStep s : steps) {
			if (!s.equals(stepSelected)) {
				s.deselect();
			}
		}
	}

	private void setOnClickListenerForStep(final UIDetailViewStep step) {
		step.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller is set by setSteps; a false answer leaves the current selection
				// unchanged.
				if (controller.select(step.getStepNumber(), false)) {
					selectStep(step);
				}
			}
		});
	}

	public void markComplete(int step) {
		if (step >= 0 && step < steps.size()) {
			steps.get(step).markComplete();
		}
	}

	public void selectStepAt(int step) {
		// Out-of-range indexes are ignored, and unlike a tap, no controller check is made.
		if (step >= 0 && step < steps.size()) {
			selectStep(steps.get(step));
		}
	}

	public void setStepVisible(int index, boolean visible) {
		if (visible) {
			// index must lie within steps, otherwise ArrayList.get throws; GONE steps take no
			// weight, so the visible ones share the width.
			steps.get(index).setVisibility(VISIBLE);
		} else {
			steps.get(index).setVisibility(GONE);
		}
		requestLayout();
	}

	public void setStepValidation(int index, int iconState) {
		steps.get(index).setValidationIcon(iconState);
	}

	public void setSteps(ArrayList<String> steps, GridStateTracker gridLayout, boolean optional) {
		controller = gridLayout;
		removeAllViews();
		scrollTo(0, 0);

		// A null or empty list still leaves the controller set and the old steps removed.
		if (steps == null || steps.isEmpty()) {
			return;
		}


		UIDetailViewStep nextStep;
		for (int i = 0; i < steps.size(); i++) {
			nextStep = new UIDetailViewStep(getContext(), i, steps.get(i), optional);
			if (gridLayout.canSelect(i)) {
				nextStep.setOptional();
			} else {
				nextStep.setRequired();
			}

			if (i == 0) {
				nextStep.select();
			} else {
				nextStep.deselect();
			}

			// Zero width with weight 1 gives every step an equal share of the row.
			nextStep.setLayoutParams(new LinearLayout.LayoutParams( 0,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1.0f));


			setOnClickListenerForStep(nextStep);

			stepContainer.addView(nextStep);
			this.steps.add(nextStep);
		}
	}

	@Override
	public void removeAllViews() {
		// Clears only the step row and the list, not this frame's own inflated children, so the
		// layout survives setSteps.
		stepContainer.removeAllViews();
		steps.clear();
	}
}

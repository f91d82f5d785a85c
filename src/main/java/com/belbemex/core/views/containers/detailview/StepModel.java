/*
 * Mutable per-step state with no checks on the values set; UISmallDetailViewStep turns it into a
 * StepStatus, and UISmallDetailViewStepper uses it for navigation and for counting visible steps.
 */
package com.belbemex.core.views.containers.detailview;

public class StepModel {
	private int stepNumber;
	private boolean optional = false;
	/**
	 * When false, UISmallDetailViewStep shows the step as readonly whatever its complete and
	 * optional flags say.
	 */
	private boolean enabled = false;
	private boolean complete = false;
	private boolean selected = false;
	private boolean visible = true;
	private String name;
	/**
	 * 0 hides the views' validation icon, and 1 or 2 shows one of two images; other values change
	 * nothing.
	 */
	private int validationState;

	public int getStepNumber() {
		return stepNumber;
	}

	public int getValidationState() {
		return validationState;
	}

	public String getName() {
		return name;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setValidationState(int validationState) {
		this.validationState = validationState;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}

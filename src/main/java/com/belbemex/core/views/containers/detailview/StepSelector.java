/*
 * Callback to select a step by index; true means it was selected.
 */
package com.belbemex.core.views.containers.detailview;

public interface StepSelector {
	boolean selectStep(int step);
}

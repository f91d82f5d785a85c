/*
 * Eight display states, each pairing a kind of step with whether it is currently selected.
 */
package com.belbemex.core.views.containers.detailview;

public enum StepStatus {
	INCOMPLETE_UNSELECTED,
	INCOMPLETE_SELECTED,
    COMPLETE_SELECTED,
    COMPLETE_UNSELECTED,
	OPTIONAL_UNSELECTED,
	OPTIONAL_SELECTED,
	READONLY_UNSELECTED,
	READONLY_SELECTED
}

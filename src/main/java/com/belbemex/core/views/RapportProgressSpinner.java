package com.belbemex.core.views;

import android.widget.ProgressBar;

public class RapportProgressSpinner extends ProgressBar {

	/**
	 * Protected and without arguments, so only subclasses can construct it.
	 */
	protected RapportProgressSpinner() {
		super(null);
	}
}

package com.belbemex.core.views;

import android.content.Context;
import android.widget.ProgressBar;

public class RapportProgressSpinner extends ProgressBar {

	/**
	 * Protected, so only subclasses can construct it.
	 */
	protected RapportProgressSpinner(Context context) {
		super(context);
	}
}

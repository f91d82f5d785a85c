/*
 * Plain text view whose protected constructor limits creation to subclasses and this package.
 */
package com.belbemex.core.views.components.graphing;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

public class GraphRangeSelector extends AppCompatTextView
{
	protected GraphRangeSelector(Context context)
	{
		super(context);
	}
}

/*
 * Fills its parent with the empty-letters message. The constructor inflates the no_letters_message
 * layout into this linear container, then stacks its children vertically and centers them in the
 * available space.
 */
package com.belbemex.core.views.components.letters;


import com.belbemex.core.R;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belbemex.core.views.base.RapportContainerLinear;

public class UINoLettersMessage extends RapportContainerLinear
{
	public UINoLettersMessage(Context context)
	{
		super(context);

		inflateLayout();
	}

	private void inflateLayout()
	{
		inflate(getContext(), R.layout.no_letters_message, this);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}

/*
 * Container for a list of letter rows with a count line above them. rebuildView must run first: it
 * inflates the layout and finds the rows container and count view, and until then addLetter
 * silently ignores letters. updateCountText and showEmptyMessage fill in the count text or the
 * empty state afterwards.
 */
package com.belbemex.core.views.components.letters;


import com.belbemex.core.R;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.views.base.RapportContainerLinear;

@Deprecated
public class UIPatientLetters extends RapportContainerLinear
{
	private RapportContainerLinear lettersContainer;
	private TextView countView;

	public UIPatientLetters(Context context)
	{
		super(context);
	}

	public void addLetter(UIPatientLetter letter)
	{
		if (lettersContainer != null && letter != null)
		{
			lettersContainer.addView(letter);
		}
	}

	public void rebuildView()
	{
		removeAllViews();
		inflate(getContext(), R.layout.patient_letters, this);
		setOrientation(LinearLayout.VERTICAL);

		lettersContainer = ((RapportContainerLinear) findViewById(R.id.letters_container));
		countView = ((TextView) findViewById(R.id.letters_count));

		ViewUtils.matchParentWidth(this);
	}

	/**
	 * Builds the count text. For example, (1, 10, 25) gives "1-10 of 25 items" and (5, 5, 25)
	 * gives "5 of 25 items". When of is 0, the text is "No results" whatever min and max are.
	 */
	public void updateCountText(int min, int max, int of)
	{
		StringBuilder sb = new StringBuilder("");
		if (of == 0)
		{
			sb.append("No results");
		}
		else
		{
			if (min == max)
			{
				sb.append(min);
				sb.append(" of ");
				sb.append(of);
				sb.append(" items");
			}
			else
			{
				sb.append(min);
				sb.append("-");
				sb.append(max);
				sb.append(" of ");
				sb.append(of);
				sb.append(" items");
			}
		}
		if (countView != null)
		{
			countView.setText(sb);
		}
	}

	public void showEmptyMessage()
	{
		updateCountText(0, 0, 0);
		UINoLettersMessage message = new UINoLettersMessage(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Frame layout params make the rows container fill its parent, so the centered empty
		// message fills the space.
		lettersContainer.setLayoutParams(params);
		lettersContainer.addView(message);
	}
}

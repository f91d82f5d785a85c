/*
 * One text cell of the letters grid, inflated from letters_row_cell, that reports a click to the
 * letter select listener as its row index. The owner sets the row index and the listener after
 * construction. A click with no listener does nothing. setRowStyle applies only the style values
 * that are present: colour when non-blank, size and weight when non-null.
 */
package com.belbemex.core.views.components.letterscomponent;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.components.letterscomponent.RowsStyle;

import unnamed.LetterSelectListener;

public class LettersRowCellLayout
		extends FrameLayout
{
	private TextView textView;
	private LetterSelectListener letterSelectListener;
	/**
	 * Stays -1 until setRowIndex runs, so a click before that passes -1 to openDocumentAt.
	 */
	private int rowIndex = -1;

	public LettersRowCellLayout(Context context)
	{
		super(context);
		View rowLayout = inflate(context, R.layout.letters_row_cell, this);
		textView = rowLayout.findViewById(R.id.row_cell_text);

		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (letterSelectListener != null)
				{
					letterSelectListener.openDocumentAt(rowIndex);
				}
			}
		});
	}

	public void applyPadding()
	{
		final int padding = getResources().getDimensionPixelSize(R.dimen.letters_cell_padding);
		textView.setPadding(padding, 0, padding, 0);
	}

	public TextView getTextView()
	{
		return textView;
	}

	public void setOnLetterSelectedListener(LetterSelectListener letterSelectListener)
	{
		this.letterSelectListener = letterSelectListener;
	}

	public void setRowIndex(int rowIndex)
	{
		this.rowIndex = rowIndex;
	}

	public void setRowStyle(RowsStyle rowStyle)
	{
		if (rowStyle.getFontColour() != null
				&& !rowStyle.getFontColour().trim().isEmpty())
		{
			int fontColour = ValueParser.parseColor(rowStyle.getFontColour());
			textView.setTextColor(fontColour);
		}

		if (rowStyle.getFontSize() != null)
		{
			// Any fractional part of the size is dropped, and the value is in scaled pixels.
			textView.setTextSize(rowStyle.getFontSize().intValue());
		}

		if (rowStyle.getFontWeight() != null)
		{
			Typeface typeface = TypefaceCache.getTypeface(getContext(), rowStyle.getFontWeight());
			textView.setTypeface(typeface);
		}
	}
}

/*
 * Header cell for one letters grid column: a title text view with an optional tinted icon, over a
 * search field, all inflated from letters_header. setSearchMode turns the field into numeric input
 * or into a date trigger whose picker reports back through the DatePickerCallback methods, which
 * store the chosen date and show it in the field. setHeaderStyle sets fontColour, which every
 * later tintHeaderIcon call reads. Applying the style before setHeaderClickable or showHeaderIcon
 * therefore tints the icon in the style colour instead of the default black. showHeaderIcon adds
 * the icon only after setHeaderClickable(true).
 */
package com.belbemex.core.views.components.letterscomponent;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.components.letterscomponent.HeaderStyle;

import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.DatePickerDialogFragment;
import unnamed.ColumnDataType;

public class LettersHeaderLayout
		extends LinearLayout
		implements DatePickerDialogFragment.DatePickerCallback
{
	private boolean searchVisible;
	private EditText searchEditText;
	private TextView headerTitle;
	private FrameLayout searchContainer;
	/**
	 * Last date confirmed in the picker, also passed back to it as its starting value. It is null
	 * until a confirm and again after a cancel.
	 */
	private Date selectedDate;
	private boolean headerClickable;
	private int fontColour = Color.BLACK;
	private LettersColumnSpec.HeaderTitleListener headerClickListener;

	public LettersHeaderLayout(Context context)
	{
		super(context);
		View generalHeaderLayout = LinearLayout.inflate(context, R.layout.letters_header, this);
		searchEditText = generalHeaderLayout.findViewById(R.id.header_search);
		headerTitle = generalHeaderLayout.findViewById(R.id.header_title);
		searchContainer = generalHeaderLayout.findViewById(R.id.search_container);
	}

	/**
	 * Needs a left compound drawable on the title, which both callers set just before. Mutating
	 * gives this view its own drawable state, so the tint does not spread to other views that use
	 * the same resource.
	 */
	private void tintHeaderIcon()
	{
		Drawable headerIcon = headerTitle.getCompoundDrawables()[0];
		headerIcon = DrawableCompat.wrap(headerIcon);
		headerIcon = headerIcon.mutate();
		DrawableCompat.setTint(headerIcon, fontColour);
	}

	@Override
	public void onCancel()
	{
		searchEditText.setText(null);
		selectedDate = null;
	}

	@Override
	public void onConfirm(int year, int month, int day, int hour, int minute)
	{
		// The month goes to GregorianCalendar as given, which reads it as zero-based (0 is
		// January). Hour and minute are kept in selectedDate even though the field shows only day,
		// month and year.
		selectedDate = new GregorianCalendar(year, month, day, hour, minute).getTime();
		searchEditText.setText(DateUtils.formatDate(selectedDate, "dd MMM yyyy"));
	}

	@Override
	public void onReset() {}

	@Override
	public void onDismiss() {}

	@Override
	public void onDateSelected(int year, int month, int day, int hour, int minuite) {}

	public void showHeaderIcon()
	{
		if (headerClickable)
		{
			headerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.header_title_icon, 0, 0, 0);
			tintHeaderIcon();
		}
	}

	public TextView getHeaderTitle()
	{
		return headerTitle;
	}

	public EditText getSearchEditText()
	{
		return searchEditText;
	}

	public void setSearchMode(boolean visible, ColumnDataType type)
	{
		searchVisible = visible;

		if (visible)
		{
			searchEditText.setVisibility(View.VISIBLE);

			if (type == ColumnDataType.NUMBER)
			{
				// Gives a signed decimal number keyboard.
				searchEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else if (type == ColumnDataType.DATE)
			{
				// Both focus and click open the picker. The focus listener catches the first tap,
				// which only focuses the field, and the click listener catches later taps while
				// the field already has focus. Both listeners stay set if the mode changes later.
				searchEditText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							DatePickerDialogFragment.newInstanceWithActivity(CoreApplication.getCurrentActivity(), selectedDate, false, null, null, "dd MMM yyyy HH:mm", LettersHeaderLayout.this);
						}
					}
				});

				searchEditText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DatePickerDialogFragment.newInstanceWithActivity(CoreApplication.getCurrentActivity(), selectedDate, false, null, null, "dd MMM yyyy HH:mm", LettersHeaderLayout.this);
					}
				});
			}
		}
		else
		{
			// INVISIBLE keeps the field's space in the layout, unlike setSearchContainerVisible,
			// which uses GONE.
			searchEditText.setVisibility(View.INVISIBLE);
		}

		invalidate();
	}

	public void applyHeaderPadding()
	{
		final int padding = getResources().getDimensionPixelSize(R.dimen.letters_cell_padding);
		headerTitle.setPadding(padding, 0, padding, 0);
		searchContainer.setPadding(padding, 0, padding, 0);
	}

	public void setHeaderClickable(boolean clickable, LettersColumnSpec.HeaderTitleListener callback)
	{
		headerClickable = clickable;
		headerClickListener = callback;
		if (headerClickable)
		{
			headerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.header_title_icon, 0, 0, 0);
			tintHeaderIcon();

			headerTitle.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// The listener gets the title view, and the left icon is tinted with
					// fontColour again after the listener has run.
					if (headerClickListener != null)
					{
						headerClickListener.onHeaderTitleReady(headerTitle);
						tintHeaderIcon();
					}
				}
			});
			invalidate();
		}
	}

	public void setSearchContainerVisible(boolean visible)
	{
		if (visible)
		{
			searchContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			searchContainer.setVisibility(View.GONE);
		}
	}

	public void setHeaderHeight(int height)
	{
		if (headerTitle != null)
		{
			// A missing params object is replaced by one that fills the width. An existing one
			// keeps its width and only its height changes.
			LayoutParams params = (LayoutParams) headerTitle.getLayoutParams();
			if (params != null)
			{
				params.height = height;
			}
			else
			{
				params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			}
			headerTitle.setLayoutParams(params);
			invalidate();
		}
	}

	public void setHeaderStyle(HeaderStyle style)
	{
		// Without a background colour the header keeps its own background, and only the search
		// container is turned white.
		if (style.getHeaderBackgroundColour() != null
				&& !style.getHeaderBackgroundColour().trim().isEmpty())
		{
			setBackgroundColor(ValueParser.parseColor(style.getHeaderBackgroundColour()));
		}
		else
		{
			searchContainer.setBackgroundColor(Color.WHITE);
		}

		if (style.getFontColour() != null
				&& !style.getFontColour().trim().isEmpty())
		{
			fontColour = ValueParser.parseColor(style.getFontColour());

			headerTitle.setTextColor(fontColour);
			searchEditText.setTextColor(fontColour);
			// The hint uses the font colour at 56% opacity.
			searchEditText.setHintTextColor(ValueParser.withAlpha(fontColour, 0.56f));

			// The search icon, which is the field's left compound drawable, and the underline
			// background are both tinted. The wrapped underline is then set back on the field.
			Drawable searchIcon = searchEditText.getCompoundDrawables()[0];
			searchIcon = DrawableCompat.wrap(searchIcon);
			searchIcon = searchIcon.mutate();
			DrawableCompat.setTint(searchIcon, fontColour);

			Drawable editTextUnderline = searchEditText.getBackground();
			editTextUnderline.mutate();
			editTextUnderline = DrawableCompat.wrap(editTextUnderline);
			DrawableCompat.setTintList(editTextUnderline, ColorStateList.valueOf(fontColour));
			searchEditText.setBackground(editTextUnderline);
		}

		if (style.getFontSize() != null)
		{
			// Any fractional part of the size is dropped, and the value is in scaled pixels,
			// TextView's default unit.
			headerTitle.setTextSize(style.getFontSize().intValue());
			searchEditText.setTextSize(style.getFontSize().intValue());
		}

		if (style.getFontWeight() != null)
		{
			Typeface typeface = TypefaceCache.getTypeface(getContext(), style.getFontWeight());
			headerTitle.setTypeface(typeface);
			searchEditText.setTypeface(typeface);
		}

		invalidate();
	}
}

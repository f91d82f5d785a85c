/*
 * Draws a row of round page dots and shrinks and fades every dot except the current one, or, in
 * accumulative mode, every dot after it. rebuildDots recreates one ImageView per page whenever the
 * colour or count changes and then reapplies the stored selection, so a subclass reporting its own
 * page count can call it to resync.
 */
package com.belbemex.core.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belbemex.core.helpers.ui.DensityScaler;

public class DotsIndicator extends LinearLayout {
	private int pageCount = 1;
	private int selectedPage;
	/**
	 * -1 is opaque white as an ARGB int.
	 */
	private int dotColour = -1;
	private boolean accumulative = false;

	private int dotSizeLarge;
	private int dotSizeSmall;

	private int dotSpace;

	public DotsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		dotSizeLarge = DensityScaler.dpToPx(10);
		dotSizeSmall = DensityScaler.dpToPx(5);
		dotSpace = DensityScaler.dpToPx(6);
	}

	protected void rebuildDots() {
		removeAllViews();
		for (int i = 0; i < getPageCount(); i++) {
			ImageView iv = new ImageView(getContext());
			// Each dot view is dotSizeLarge square with half of dotSpace on each side, so
			// neighbouring dot centres sit dotSizeLarge + dotSpace apart.
			LayoutParams ivLayoutParams = new LayoutParams(dotSizeLarge, dotSizeLarge);
			ivLayoutParams.leftMargin = dotSpace / 2;
			ivLayoutParams.rightMargin = dotSpace / 2;

			iv.setLayoutParams(ivLayoutParams);

			ShapeDrawable smallDot = new ShapeDrawable(new OvalShape());
			smallDot.setIntrinsicHeight(64);
			smallDot.setIntrinsicWidth(64);
			smallDot.getPaint().setColor(dotColour);
			iv.setImageDrawable(smallDot);

			addView(iv);
		}
		setSelectedPage(selectedPage);
	}

	public int getDotSizeLarge() {
		return dotSizeLarge;
	}

	public int getDotSizeSmall() {
		return dotSizeSmall;
	}

	public int getDotSpace() {
		return dotSpace;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Takes effect at the next setSelectedPage or rebuild; dots already shown keep their look.
	 */
	public void setAccumulative(boolean acc) {
		this.accumulative = acc;
	}

	public void setDotColour(int color) {
		dotColour = color;
		rebuildDots();
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		rebuildDots();
	}

	public void setSelectedPage(int selectedPage) {
		this.selectedPage = selectedPage;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View dotView = getChildAt(i);
			// A selectedPage outside 0 to childCount - 1 leaves every dot small here, and in
			// accumulative mode one past the end makes all dots full.
			if (!accumulative) {
				if (i != selectedPage) {
					// The padding shrinks the oval from the large size to the small one: with 20
					// and 10 pixels the inset is 5, leaving a 10 pixel dot.
					int inset = (dotSizeLarge - dotSizeSmall) / 2;
					dotView.setPadding(inset, inset, inset, inset);
					dotView.setAlpha(0.5f);
				} else {
					dotView.setPadding(0, 0, 0, 0);
					dotView.setAlpha(1f);
				}
			} else {
				if (i <= selectedPage) {
					dotView.setPadding(0, 0, 0, 0);
					dotView.setAlpha(1f);
				} else {
					int inset = (dotSizeLarge - dotSizeSmall) / 2;
					dotView.setPadding(inset, inset, inset, inset);
					dotView.setAlpha(0.5f);
				}
			}
		}
	}
}

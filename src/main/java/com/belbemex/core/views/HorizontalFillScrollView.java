/*
 * A horizontal scroll view that wraps each added child in a FrameLayout and widens descendants
 * wider than the screen so they end at the rightmost text-bearing view. Stretching runs when a
 * child is added, and after the next layout pass once attached or after a configuration change.
 * The scheduled pass is delayed by half a second and repeated once more on the following layout.
 */
package com.belbemex.core.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbemex.core.views.components.UIRadioButton;
import com.belbemex.core.views.text.BaseEditText;

import java.util.ArrayList;

public class HorizontalFillScrollView extends HorizontalScrollView {

	public HorizontalFillScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalFillScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets the width only for frame, linear and relative layout params; other params are left
	 * alone. A result of 0, when no TextView, UIRadioButton or BaseEditText exists, leaves the
	 * child untouched.
	 */
	private void stretchChild(View child) {
		int right = Math.round(computeRightEdge(this));
		if (right == 0)
			return;
		if (child.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
			lp.width = right;
			child.setLayoutParams(lp);
		} else if (child.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)child.getLayoutParams();
			lp.width = right;
			child.setLayoutParams(lp);
		} else if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
			lp.width = right;
			child.setLayoutParams(lp);
		}
	}

	/**
	 * Follows only the first child at each level; a view is stretched only when its current width
	 * exceeds the display width in pixels.
	 */
	private void stretchChildren(ViewGroup group) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics.setTo(getResources().getDisplayMetrics());
		int screenWidth = displayMetrics.widthPixels;
		View child = group.getChildAt(0);
		if (child != null && child.getWidth() > screenWidth)
			stretchChild(child);
		if (child instanceof ViewGroup) {
			stretchChildren((ViewGroup)child);
		}
	}

	/**
	 * Positions come from getLocationOnScreen, so the edge is measured in screen coordinates.
	 */
	private float computeRightEdge(View view) {
		float maxRight = 0;
		float rightmostLeft = 0;
		float rightmostWidth = 0;
		for (View v : flattenViews(view)) {
			int[] p = new int[2];
			v.getLocationOnScreen(p);
			if (v instanceof TextView || v instanceof UIRadioButton || v instanceof BaseEditText) {
				// The candidate is picked by screen x plus width, and the returned edge is the
				// same sum. For example, x 300 and width 100 give 400.
				if (p[0] + v.getWidth() > maxRight) {
					maxRight = p[0] + v.getWidth();
					rightmostLeft = p[0];
					rightmostWidth = v.getWidth();
				}
			}
		}
		return rightmostLeft + rightmostWidth;
	}

	private void stretchToScreen() {
		stretchChildren(this);
	}

	/**
	 * Passing true leads to exactly one further pass, scheduled with false, so the chain stops
	 * after two stretches.
	 */
	private void scheduleStretch(final boolean allowRetry) {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private void stretchAndRetry(boolean allowRetry) {
				stretchToScreen();
				if (allowRetry)
					scheduleStretch(false);
			}

			@Override
			public void onGlobalLayout() {
				// Removed first so this listener handles only one layout pass instead of firing on
				// every later layout.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Attempt to schedule a delayed stretch; if that fails then we
				// perform the stretch operation synchronously
				Runnable r = () -> stretchAndRetry(allowRetry);
				if (!postDelayed(r, 500))
					r.run();
			}
		});
	}

	/**
	 * Collects leaf views depth-first; ViewGroups themselves, empty ones included, are never in
	 * the list.
	 */
	private ArrayList<View> flattenViews(View view) {
		if (!(view instanceof ViewGroup)) {
			ArrayList<View> temp = new ArrayList<>();
			temp.add(view);
			return temp;
		} else {
			ArrayList<View> temp = new ArrayList<>();
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				View child = group.getChildAt(i);
				temp.addAll(flattenViews(child));
			}
			return temp;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleStretch(true);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The wrapper takes the caller's params and the child gets FrameLayout params with the
		// same width and height; with null params the child keeps its own.
		FrameLayout frameLayout = new FrameLayout(getContext());
		if (params != null) {
			frameLayout.setLayoutParams(params);
			child.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
		}
		frameLayout.addView(child);

		// Runs before the wrapper is attached, so this pass sees only children already present.
		stretchToScreen();

		super.addView(frameLayout, index, params);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		scheduleStretch(true);
	}
}

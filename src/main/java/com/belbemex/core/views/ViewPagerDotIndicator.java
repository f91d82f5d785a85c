/*
 * Keeps the inherited dots in step with a ViewPager: the page count comes from the pager's
 * adapter, adapter data changes rebuild the dots, page selection moves the highlight, and a touch
 * on the row jumps the pager to a page.
 */
package com.belbemex.core.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerDotIndicator extends DotsIndicator implements ViewPager.OnPageChangeListener, View.OnTouchListener {

	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildDots();
		}

		@Override
		public void onInvalidated() {
			rebuildDots();
		}
	};

	public ViewPagerDotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		setSelectedPage(position);
	}

	private ViewPager viewPager;

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// The pager must already have an adapter; the observer stays on that adapter, so a later
		// adapter swap is not followed.
		viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
		viewPager.addOnPageChangeListener(this);
		rebuildDots();
	}

	@Override
	public int getPageCount() {
		if (viewPager != null)
			return viewPager.getAdapter().getCount();
		return super.getPageCount();
	}

	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (viewPager == null)
			return false;
		// Touch x is divided by the dot pitch, large size plus spacing, and rounded: with a 32
		// pixel pitch, x 70 gives 2.19 and page 2. Every move event repeats this.
		int page = Math.round(event.getX() / (getDotSizeLarge() + getDotSpace()));

		viewPager.setCurrentItem(page, true);
		return true;
	}
}

/*
 * Implements a two-thumb slider laid out along the vertical axis by overriding the geometry hooks
 * of the Slider base class. The thumbs, the range bar and the notches are children of this
 * FrameLayout, and each is positioned by its top margin. A value maps to pixels by taking its
 * fraction of minValue to maxValue and applying it to the track height minus the track's top and
 * bottom padding. initViews builds the children and installs a touch listener: ACTION_DOWN picks a
 * thumb, ACTION_MOVE drives it, and ACTION_UP or ACTION_CANCEL releases it. setNotches stays
 * pending until updateScale has produced a positive halfPixelsPerValue.
 */
package com.belbemex.core.views.components.slider;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;


import java.util.ArrayList;

public class VerticalSlider extends Slider
{
    public VerticalSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VerticalSlider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The notch is shifted down by thumbHalfWidth, the same amount updateScale pads the track by
     * at each end, so a margin of 0 falls at the start of the usable track.
     */
    ImageView createTick(int topMargin)
    {
        FrameLayout.LayoutParams tickLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tickLayout.gravity = Gravity.CENTER_HORIZONTAL;
        tickLayout.topMargin = topMargin + thumbHalfWidth;
        ImageView notchView = new ImageView(getContext());
        notchView.setClickable(false);
        notchView.setImageDrawable(getResources().getDrawable(R.drawable.vertical_slider_notch));
        notchView.setScaleType(ScaleType.CENTER_CROP);
        notchView.setLayoutParams(tickLayout);
        return notchView;
    }

    /**
     * Returns the thumb's centre along the track in pixels, as top margin plus inset plus half
     * width; for example, top margin 40, thumbInset 4 and thumbHalfWidth 12 give 56. ACTION_DOWN
     * compares these centres with the touch position.
     */
    int positionOf(ImageView thumb)
    {
        LayoutParams layout = (LayoutParams) thumb.getLayoutParams();
        return layout.topMargin + thumbInset + thumbHalfWidth;
    }

    /**
     * Removes the track's and this view's top padding from the touch Y, divides by the track's
     * inner height, and scales the result into the value range. Example: track height 220 with 10
     * px padding at each end gives an inner height of 200; Y 110 with no view padding gives
     * (110-10)/200 = 0.5, which is 50 for a range of 0 to 100. The fraction is not clamped, so
     * touches past either end yield values outside the range.
     */
    protected double valueFromTouch(MotionEvent event)
    {
        double fraction = (double)
                (event.getY() - trackView.getPaddingTop() - getPaddingTop()) //remove padding
                / (trackView.getHeight() - trackView.getPaddingTop() - trackView.getPaddingBottom());
        double newValue = fraction * (maxValue - minValue) + minValue;
        if (snapToSteps)
        {
            newValue = snapToStep(newValue);
        }
        return newValue;
    }

    /**
     * This is the inverse of valueFromTouch, except that half the thumb's height is subtracted so
     * the returned top margin centres the thumb on the value. Example: value 50 in a range of 0 to
     * 100, an inner height of 200 and a top padding of 10 give 110; a 24 px thumb then gets a
     * margin of 98.
     */
    @Override
    protected int valueToPosition(double value, View thumb)
    {
        double fraction = (value - minValue) / (maxValue - minValue);
        double pos = fraction * (trackView.getHeight() - trackView.getPaddingTop() - trackView.getPaddingBottom())
                + trackView.getPaddingTop();
        return (int)pos - thumb.getHeight() / 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    void initViews(Context context)
    {
        // the whole view is flipped for the vertical slider
        setRotation(180.0f);
        // Lets children draw outside this view's bounds.
        setClipChildren(false);

        // Forcing dual mode lets ACTION_DOWN choose either thumb by distance.
        dualSlider = true;
        startValueSet = false;
        startPopup = new ValuePopup(context);
        endPopup = new ValuePopup(context);
        FrameLayout.LayoutParams startLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams endLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        startLayout.gravity = Gravity.CENTER_HORIZONTAL;
        endLayout.gravity = Gravity.CENTER_HORIZONTAL;
        startThumb = new ImageView(getContext());
        startThumb.setLayoutParams(startLayout);
        startThumb.setScaleType(ScaleType.CENTER_CROP);
        endThumb = new ImageView(getContext());
        endThumb.setLayoutParams(endLayout);
        endThumb.setScaleType(ScaleType.CENTER_CROP);

        setThumbDrawables(getResources().getDrawable(R.drawable.vertical_slider_thumb),
                getResources().getDrawable(R.drawable.vertical_slider_thumb_pressed),
                getResources().getDrawable(R.drawable.vertical_slider_thumb_disabled));

        trackView = new ImageView(getContext());
        FrameLayout.LayoutParams trackLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        trackLayout.gravity = Gravity.CENTER_HORIZONTAL;
        trackView.setScaleType(ScaleType.FIT_XY);
        trackView.setLayoutParams(trackLayout);
        setFillDrawables(getResources().getDrawable(R.drawable.vertical_slider_track),
                getResources().getDrawable(R.drawable.vertical_slider_bar_disabled));

        rangeView = new ImageView(getContext());
        // The range bar starts with zero height; layoutRangeBetweenThumbs and
        // layoutRangeToEndThumb later set its top margin and height.
        FrameLayout.LayoutParams rangeLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        rangeLayout.gravity = Gravity.CENTER_HORIZONTAL;
        rangeView.setScaleType(ScaleType.FIT_XY);
        rangeView.setLayoutParams(rangeLayout);
        rangeView.setClickable(false);
        setTrackDrawables(getResources().getDrawable(R.drawable.vertical_slider_range),
                getResources().getDrawable(R.drawable.vertical_slider_bar_disabled));
        setNotchDrawable(getResources().getDrawable(R.drawable.vertical_slider_notch));

        // The order of addView sets the drawing order: the track is drawn beneath the range bar,
        // and both are drawn beneath the two thumbs.
        addView(trackView);
        addView(rangeView);
        addView(startThumb);
        addView(endThumb);

        setOnTouchListener(new OnTouchListener()
        {
            // This per-listener state persists across the events of one gesture: ACTION_DOWN
            // chooses the thumb and popup, and MOVE, UP and CANCEL reuse them. Both start as the
            // start thumb.
            private double touchY;
            private ImageView currentThumb = startThumb;
            private ValuePopup currentPopup = startPopup;

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Returning false leaves the event unconsumed while thumbs are locked.
                if (!thumbMovable)
                {
                    return false;
                }

                int eventAction = event.getAction();
                // The value is computed for every action, although only DOWN and MOVE use it.
                double touchPos = valueFromTouch(event);
                switch (eventAction)
                {
                    case MotionEvent.ACTION_MOVE:
                    {
                        // Stops a scrolling parent from taking over the gesture while dragging;
                        // ACTION_UP and ACTION_CANCEL release this again.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (currentThumb.equals(startThumb))
                        {
                            applyStartValue(touchPos, false, false);
                            if (hoveringValueEnabled)
                            {
                                startPopup.setLabelText(formatValue(startValue));
                                // The popup sits to the left of the thumb by its own width plus
                                // the thumb's width and above it by its height; -1 for width and
                                // height keeps the popup's current size.
                                startPopup.update(currentThumb, -currentPopup.getWidth() - currentThumb.getWidth(),
                                        -currentPopup.getHeight(), -1, -1);
                            }
                        } else
                        {
                            applyEndValue(touchPos, false, false);
                            if (hoveringValueEnabled)
                            {
                                endPopup.setLabelText(formatValue(endValue));
                                endPopup.update(currentThumb, -currentPopup.getWidth() - currentThumb.getWidth(),
                                        -currentPopup.getHeight(), -1, -1);
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_DOWN:
                    {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The start thumb wins only when strictly closer to the touch; a tie goes
                        // to the end thumb.
                        touchY = event.getY() - view.getPaddingTop();
                        if (Math.abs(touchY - positionOf(startThumb)) < Math.abs(touchY - positionOf(endThumb))
                                && dualSlider)
                        {
                            currentThumb = startThumb;
                            currentPopup = startPopup;

                            applyStartValue(touchPos, false, false);
                        } else
                        {
                            currentThumb = endThumb;
                            currentPopup = endPopup;

                            // When startValue already sits at maxValue, the start thumb becomes
                            // current, so the MOVE events that follow go to applyStartValue.
                            if (startValue == maxValue)
                            {
                                currentThumb = startThumb;
                                currentPopup = startPopup;
                            }

                            applyEndValue(touchPos, false, false);
                        }
                        // With hovering values on, the popup signals the press; otherwise the
                        // pressed drawable does.
                        if (hoveringValueEnabled)
                        {
                            currentPopup.showAsDropDown(currentThumb, -currentPopup.getWidth() - currentThumb.getWidth(),
                                    -currentPopup.getHeight());
                        }
                        else
                        {
                            currentThumb.setImageDrawable(thumbPressedDrawable);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        currentThumb.setImageDrawable(thumbDrawable);
                        if (hoveringValueEnabled)
                        {
                            currentPopup.dismiss();
                        }
                        break;
                    }
                }
                // Listeners are notified after every handled action, including UP and CANCEL.
                notifyValueChanged(true);
                return true;
            }
        });
    }

    /**
     * The thumb extent along the track comes from endThumb's height less the inset on both sides.
     * Example: height 32 with thumbInset 4 gives thumbWidth 24, a track padding of 12 at each end,
     * and a trackLength of 400 for a 424 px track. A valueRange of 100 then gives 4 pixels per
     * value. A stepCount of 0 defaults to the truncated valueRange of 100, so stepSize is 4. Until
     * the track is measured, trackLength keeps its earlier value.
     */
    @Override
    protected void updateScale()
    {
        thumbWidth = endThumb.getHeight() - (thumbInset * 2);
        thumbHalfWidth = thumbWidth / 2;
        trackView.setPadding(0, thumbWidth / 2, 0, thumbWidth / 2);
        if (trackView.getHeight() > 0)
        {
            trackLength = trackView.getHeight() - thumbWidth;
        }
        pixelsPerValue = trackLength / valueRange;
        halfPixelsPerValue = pixelsPerValue / 2;
        if (stepCount == 0)
        {
            stepCount = (int)valueRange;
        }
        stepSize = trackLength / stepCount;
        // Notches that were requested before scaling are drawn now, with the remembered count.
        if (notchesPending)
        {
            setNotches(true, tickCount);
        }
        applyValues();
    }

    /**
     * Spans the bar from the start thumb's centre to the end thumb's centre. Example: top margins
     * of 40 and 140 with 24 px thumbs give a top of 52 and a height of 100.
     */
    @Override
    void layoutRangeBetweenThumbs()
    {
        LayoutParams startLayout = (LayoutParams) startThumb.getLayoutParams();
        LayoutParams endLayout = (LayoutParams) endThumb.getLayoutParams();
        LayoutParams rangeLayout = (LayoutParams) rangeView.getLayoutParams();
        rangeLayout.topMargin = startLayout.topMargin + startThumb.getHeight() / 2;
        rangeLayout.height = endLayout.topMargin - rangeLayout.topMargin + endThumb.getHeight() / 2;
        rangeView.setLayoutParams(rangeLayout);
    }

    /**
     * The bar starts at the beginning of the usable track, thumbHalfWidth, and ends at the end
     * thumb's centre.
     */
    @Override
    void layoutRangeToEndThumb()
    {
        LayoutParams endLayout = (LayoutParams) endThumb.getLayoutParams();
        LayoutParams rangeLayout = (LayoutParams) rangeView.getLayoutParams();
        rangeLayout.topMargin = thumbHalfWidth;
        rangeLayout.height = endLayout.topMargin + endThumb.getHeight() / 2 - rangeLayout.topMargin;
        rangeView.setLayoutParams(rangeLayout);
    }

    /**
     * Reassigning the layout params triggers a new layout; updateLayoutPositions then refreshes
     * the dependent views.
     */
    @Override
    void setThumbPosition(int position, View thumb)
    {
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) thumb.getLayoutParams();
        layout.topMargin = position;
        thumb.setLayoutParams(layout);
        updateLayoutPositions();
    }

    /**
     * Remembered so that updateScale can redraw deferred notches with the same count.
     */
    private int tickCount;
    @Override
    public void setNotches(boolean visible, int count)
    {
        tickCount = count;
        notchesPending = false;
        // Before scaling, nothing is drawn; a visible request is only marked as pending.
        if (halfPixelsPerValue <= 0.0)
        {
            if (visible)
            {
                notchesPending = true;
            }
            return;
        }
        if (visible)
        {
            if (notchViews != null)
            {
                for (ImageView notch : notchViews)
                {
                    removeView(notch);
                }
            }
            // Ticks are spaced by integer division of the inner track height. Example: an inner
            // height of 400 with count 4 places ticks at 0, 100, 200 and 300, and a final tick is
            // added near the end, making count + 1 views. A count of 0 throws ArithmeticException.
            int tickLength = (trackView.getHeight() - trackView.getPaddingTop() - trackView.getPaddingBottom()) / count;
            notchViews = new ArrayList<>();
            for (int i = 0; i < count; ++i)
            {
                ImageView notch = createTick(i * tickLength);
                addView(notch);
                notchViews.add(notch);
            }
            ImageView notch = createTick((int)trackLength - notchDrawable.getIntrinsicWidth() / 2);
            notchViews.add(notch);
            addView(notch);
            // The thumbs are raised again so the newly added notches stay beneath them.
            startThumb.bringToFront();
            endThumb.bringToFront();
        } else
        {
            if (notchViews != null)
            {
                for (ImageView notch : notchViews)
                {
                    removeView(notch);
                }
            }
            notchViews = null;
        }
    }
}

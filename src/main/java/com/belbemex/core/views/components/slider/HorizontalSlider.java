/*
 * Lays out the base slider left to right inside a FrameLayout, placing every thumb, the range fill
 * and the notches only by their left margin, with each child centred vertically. initViews builds
 * the track, range and thumb views and a touch listener. A touch becomes a value in
 * getValueAtTouch and is applied through the base class's applyStartValue and applyEndValue. Those
 * call valueToPosition and setThumbPosition, and setThumbPosition re-lays the range view. The base
 * class posts updateScale after the first layout, which measures the thumb and track, derives
 * pixel and step sizes, and replays any setNotches call that came before sizes were known.
 */
package com.belbemex.core.views.components.slider;


import com.belbemex.core.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


import java.util.ArrayList;

/*
    Slider with a left to right layout.
 */

public class HorizontalSlider extends Slider {
    /**
     * Last count given to setNotches, kept so updateScale can replay a call deferred because the
     * slider was not yet measured.
     */
    private int notchCount;


    public HorizontalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    ImageView createNotchView(int position){
        // The position is an offset from the start of the usable track, so adding thumbHalfWidth,
        // which equals the track's left padding, lines the notch's left edge up with the track
        // content.
        LayoutParams tempLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tempLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tempLayoutParams.leftMargin = position + thumbHalfWidth;

        ImageView newView;
        newView = new ImageView(getContext());
        newView.setClickable(false);
        newView.setImageDrawable(getResources().getDrawable(R.drawable.sliderNotch));
        newView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        newView.setLayoutParams(tempLayoutParams);

        return  newView;
    }

    int getThumbCenter(ImageView thumb) {
        LayoutParams bigLayoutParams = (LayoutParams) thumb.getLayoutParams();

        // thumbWidth from updateScale excludes the inset on both sides, so margin plus inset plus
        // half width is the centre of the visible image; margin 40, inset 5, half width 10 gives
        // 55.
        return bigLayoutParams.leftMargin + thumbInset + thumbHalfWidth;
    }


    protected double getValueAtTouch(MotionEvent motionEvent) {

        //Mind the padding!
        double thumbPosition = motionEvent.getX() - trackView.getPaddingLeft() - getPaddingLeft();

        // Maps the offset into the usable track width linearly onto min..max. With a width of 220,
        // padding of 10 on each side, no slider padding and a touch at x 110, the result is 100 /
        // 200 * 100 = 50. It is not clamped here, because applyStart/EndValue clamp it.
        double valueAtPoint = ((thumbPosition) / (trackView.getWidth() - trackView.getPaddingLeft() - trackView.getPaddingRight())) * (maxValue - minValue) + minValue;

        if (snapToSteps){
            return snapToStep(valueAtPoint);
        }else
            return valueAtPoint;
    }


    @Override
    protected int valueToPosition(double value, View thumb){
        // Inverse of getValueAtTouch, minus half the thumb width so the thumb's centre sits on the
        // value; value 50 of 0..100, usable 200, left padding 10 and thumb 20 give a left margin
        // of 100.
        return (int)(((value - minValue) / (maxValue - minValue)) * (trackView.getWidth() - trackView.getPaddingLeft() - trackView.getPaddingRight()) + trackView.getPaddingLeft()) - thumb.getWidth() / 2;
    }


    @Override
    void initViews(Context context){

        // Lets children draw past the slider's bounds.
        setClipChildren(false);
        dualSlider = true;
        startValueSet = false;


        //Thumbs
        startPopup = new ValuePopup(context);
        endPopup = new ValuePopup(context);

        // Thumbs only ever move horizontally, through their leftMargin in setThumbPosition.
        LayoutParams startThumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams endThumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        startThumbParams.gravity = Gravity.CENTER_VERTICAL;
        endThumbParams.gravity = Gravity.CENTER_VERTICAL;

        startThumb = new ImageView(getContext());
        startThumb.setLayoutParams(startThumbParams);
        startThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        endThumb = new ImageView(getContext());
        endThumb.setLayoutParams(endThumbParams);
        endThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //Drawables
        setThumbDrawables(getResources().getDrawable(R.drawable.sliderThumb), getResources().getDrawable(R.drawable.sliderThumbPressed), getResources().getDrawable(R.drawable.sliderThumbDisabled));


        //Track
        trackView = new ImageView(getContext());
        // Spans the full width; updateScale pads it by half a thumb on each side so thumb centres
        // can reach both ends.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        trackView.setScaleType(ImageView.ScaleType.FIT_XY);
        trackView.setLayoutParams(layoutParams);

        setFillDrawables(getResources().getDrawable(R.drawable.sliderTrack), getResources().getDrawable(R.drawable.sliderDisabled));


        //Range
        rangeView = new ImageView(getContext());
        // Starts at zero width; layoutRangeBetweenThumbs and layoutRangeToEndThumb set its margin
        // and width.
        LayoutParams rangeLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rangeLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        rangeView.setScaleType(ImageView.ScaleType.FIT_XY);
        rangeView.setLayoutParams(rangeLayoutParams);
        rangeView.setClickable(false);

        // setTrackDrawables sets the range view's image, while setFillDrawables above sets the
        // track view's.
        setTrackDrawables(getResources().getDrawable(R.drawable.sliderRange), getResources().getDrawable(R.drawable.sliderDisabled));
        setNotchDrawable(getResources().getDrawable(R.drawable.sliderNotch));


        //Add views
        addView(trackView);
        addView(rangeView);
        addView(startThumb);
        addView(endThumb);


        //Touch
        setOnTouchListener(new OnTouchListener() {
            // These fields persist across events, so the thumb picked on ACTION_DOWN is the one
            // later moves and the release act on.
            private double touchX = 0;
            private ImageView activeThumb = startThumb;
            private ValuePopup activePopup = startPopup;

            /*
             * The onTouch function is implemented manually, with ACTION_DOWN and ACTION_UP events getting special treatment.
             * When pushing down the screen, the function finds the closest thumb and actives it.
             * When releasing, the thumb image is reset and the parent may intercept touches again.
             *
             * When dragging, the active thumb position is moved and values are updated.
             */
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the event unconsumed while the slider is fixed.
                if (!thumbMovable){
                    return false;
                }

                double thumbValue;

                int action = event.getAction();
                // Computed for every action, though only ACTION_DOWN and ACTION_MOVE apply it.
                thumbValue = getValueAtTouch(event);

                switch (action){

                    case MotionEvent.ACTION_DOWN:
                        getParent().requestDisallowInterceptTouchEvent(true);      //The parent cannot intercept this motion event
                        // The start thumb is chosen only when strictly closer and in dual mode, so
                        // ties and single mode pick the end thumb.
                        touchX = event.getX() - view.getPaddingLeft();

                        //The pushed down thumb is now active and a suitable listener is passed on
                        if (Math.abs(touchX - getThumbCenter(startThumb)) < Math.abs(touchX - getThumbCenter(endThumb)) && dualSlider){
                            activeThumb = startThumb;
                            activePopup = startPopup;

                            // A second argument of false stops the start value passing the end
                            // value. The third is false so no notification fires here, because the
                            // listener is called once at the end of onTouch.
                            applyStartValue(thumbValue, false, false);
                        }else{
                            activeThumb = endThumb;
                            activePopup = endPopup;

                            //Special case: start thumb is max, end thumb is invisible and unreachable
                            if (startValue == maxValue){
                                activeThumb = startThumb;
                                activePopup = startPopup;
                            }

                            applyEndValue(thumbValue, false, false);
                        }


                        //If the hovering value is enabled, show the popup. If not, change the thumb drawable
                        if (hoveringValueEnabled){
                            // showAsDropDown anchors below the thumb, so the y offset lifts the
                            // popup by its own height plus the thumb's. The x offset centres it,
                            // so a 40px thumb and the 100px popup give -30.
                            activePopup.showAsDropDown(activeThumb, (activeThumb.getWidth() - activePopup.getWidth()) / 2, -activePopup.getHeight() - activeThumb.getHeight());

                        }else{
                            activeThumb.setImageDrawable(thumbPressedDrawable);
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);         //Back to normal
                        // Restored regardless of mode, since the pressed image was set only when
                        // the popup was off.
                        activeThumb.setImageDrawable(thumbDrawable);

                        //If the hovering value is enabled, dismiss the popup
                        if (hoveringValueEnabled){
                            activePopup.dismiss();
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        getParent().requestDisallowInterceptTouchEvent(true);      //The parent cannot intercept this motion event

                        // The thumb chosen on ACTION_DOWN keeps being driven for the whole drag,
                        // and the non-crossing clamp stops it passing the other thumb.
                        if (activeThumb.equals(startThumb)){
                            applyStartValue(thumbValue, false, false);


                            if (hoveringValueEnabled){

                                startPopup.setLabelText(formatValue(startValue));

                                // Widths of -1 keep the popup's current size while it follows the
                                // thumb.
                                startPopup.update(activeThumb, (activeThumb.getWidth() - startPopup.getWidth()) / 2, -startPopup.getHeight() - activeThumb.getHeight(), -1, -1);

                            }
                        }else{
                            applyEndValue(thumbValue, false, false);

                            if (hoveringValueEnabled){
                                endPopup.setLabelText(formatValue(endValue));
                                endPopup.update(activeThumb, (activeThumb.getWidth() - endPopup.getWidth()) / 2, -endPopup.getHeight() - activeThumb.getHeight(), -1, -1);

                            }
                        }

                        break;
                }

                // Runs for every action, including ACTION_UP and ACTION_CANCEL, and always reports
                // fromUser as true.
                notifyValueChanged(true);
                return true;
            }
        });


    }


    @Override
    protected void updateScale(){
        // Replaces the intrinsic width set in setThumbDrawablesWithPadding with the measured view
        // width minus the inset on both sides, which is why this runs after layout.
        thumbWidth = endThumb.getWidth() - thumbInset * 2;
        thumbHalfWidth = thumbWidth / 2;

        trackView.setPadding(thumbWidth/2, 0, thumbWidth/2, 0);

        // Before measurement the width is 0, so the previous trackLength is kept.
        if (trackView.getWidth() > 0){
            trackLength = trackView.getWidth() - thumbWidth;
        }

        // A trackLength of 200 over a range of 100 gives 2 pixels per value and a half of 1.
        // setNotches reads a positive half as the sign that scaling is done.
        pixelsPerValue = trackLength / valueRange;
        halfPixelsPerValue = pixelsPerValue / 2;

        if (stepCount == 0){
            // Defaults to one step per whole value, with the cast dropping any fractional part; a
            // range of 100 gives 100 steps.
            stepCount = (int)valueRange;
        }

        stepSize = trackLength / stepCount;     //Every step is the same size

        //Got a notches call earlier?
        if (notchesPending){
            // Cleared first so the replayed call, now seeing a positive halfPixelsPerValue, builds
            // the notches instead of deferring again.
            notchesPending = false;
            setNotches(true, notchCount);
        }

        // Re-places both thumbs with the new scale.
        applyValues();
    }


    @Override
    void layoutRangeBetweenThumbs(){
        LayoutParams tempParamsStart = (LayoutParams)startThumb.getLayoutParams();
        LayoutParams tempParamsEnd = (LayoutParams)endThumb.getLayoutParams();
        LayoutParams tempParamsBig = (LayoutParams)rangeView.getLayoutParams();

        // The range runs from the start thumb's centre to the end thumb's centre; start margin 40,
        // end margin 140 and thumbs of 20 give a left of 50 and a width of 100.
        tempParamsBig.leftMargin = tempParamsStart.leftMargin + startThumb.getWidth() / 2;
        tempParamsBig.width = tempParamsEnd.leftMargin - tempParamsBig.leftMargin + endThumb.getWidth() / 2;
        rangeView.setLayoutParams(tempParamsBig);
    }


    @Override
    void layoutRangeToEndThumb(){
        LayoutParams tempParamsEnd = (LayoutParams)endThumb.getLayoutParams();
        LayoutParams tempParamsBig = (LayoutParams)rangeView.getLayoutParams();

        // In single mode the range begins at the track content's left edge, which is half a thumb
        // in.
        tempParamsBig.leftMargin = thumbHalfWidth;
        tempParamsBig.width = tempParamsEnd.leftMargin - tempParamsBig.leftMargin + endThumb.getWidth() / 2;
        rangeView.setLayoutParams(tempParamsBig);
    }


    @Override
    void setThumbPosition(int x, View thumb){

        LayoutParams tempParams = (LayoutParams)(thumb.getLayoutParams());
        tempParams.leftMargin = x;
        thumb.setLayoutParams(tempParams);

        // Each thumb move re-lays the range fill.
        updateLayoutPositions();
    }


    @Override
    public void setNotches(boolean set, int maxValue){
        // Stored before the readiness check so updateScale can replay a deferred call with the
        // same count.
        notchCount = maxValue;

        if (halfPixelsPerValue <= 0){
            // A false call made before scaling clears any pending request instead of storing one.
            notchesPending = set;
            return;
        }

        if (set){
            //if pre-existing notches, remove them
            if (notchViews != null){
                for (ImageView view : notchViews){
                    removeView(view);
                }
            }

            // Integer spacing: a usable width of 200 over 7 gives 28, and the lost remainder is
            // why the last notch is placed separately.
            int finalMediaWidth = (trackView.getWidth() - trackView.getPaddingLeft() - trackView.getPaddingRight()) / maxValue;     //Thumbwidth is included in the trackview's padding

            ImageView newView;

            notchViews = new ArrayList<>();
            for (int i = 0; i < maxValue; i++){
                newView = createNotchView(i * finalMediaWidth);
                addView(newView);

                notchViews.add(newView);

            }
            //Add an extra notch at the end
            newView = createNotchView((int)trackLength - notchDrawable.getIntrinsicWidth() / 2);
            notchViews.add(newView);
            addView(newView);


            //Push start and end thumb to the top so they stay above the notches
            startThumb.bringToFront();
            endThumb.bringToFront();
        }else{
            if (notchViews != null){
                for (ImageView view : notchViews){
                    removeView(view);
                }
            }
            notchViews = null;
        }
    }


    public HorizontalSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package com.belbemex.core.views.components.slider;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;


import java.util.ArrayList;

public abstract class Slider extends FrameLayout {
    // ========== [ Variables ] ==========

    //Things you can modify
    double minValue = 0.0;
    double maxValue = 100.0;
    double valueRange = 100.0;

    double startValue = 0;       //Should be 0
    double endValue = 0;

    /**
     * Pixels of padding around the thumb image. Thumb widths and centers take it off each side.
     */
    int thumbInset = 0;     //This Inset can be read in and the final thumb image can hide from view


    int thumbWidth = 0;
    int thumbHalfWidth = 0;

    double pixelsPerValue = 0;
    double halfPixelsPerValue = 0;

    double trackLength =  0;

    //Is the slider still usable?
    boolean thumbMovable = true;
    boolean dualSlider = true;
    boolean startValueSet = false;
    /**
     * Set whenever a value is applied. onLayout then moves that thumb again and clears the flag.
     */
    private boolean pendingEndUpdate;
    private boolean pendingStartUpdate;
    boolean notchesPending = false;

    private boolean layoutPosted;   //Whether updateScale() has been posted from the onLayout function

    /*
        Have the sliders snap to whole values when dragged. Equal to enabling step-based units.
     */
    boolean snapToSteps = false;
    protected double stepSize;
    protected int stepCount;

    //Hovering popup with value
    boolean hoveringValueEnabled = false;


    //The thumb drawables
    Drawable thumbDrawable;
    Drawable thumbPressedDrawable;
    Drawable thumbDisabledDrawable;

    //All the drawables needed besides the thumbs
    Drawable trackStartDrawable;
    Drawable trackEndDrawable;
    Drawable fillStartDrawable;
    Drawable fillEndDrawable;

    //Views
    ImageView startThumb;
    ImageView endThumb;
    ImageView trackView;

    ImageView rangeView;
    ValuePopup startPopup;
    ValuePopup endPopup;
    ArrayList<ImageView> notchViews;
    Drawable notchDrawable;


    SliderValueListener sliderValueListener;
    DualValueListener dualValueListener;

    private DisplayValueFormatter displayValueFormatter;




    // ========== [ Definitions ] ==========

    public interface SliderValueListener{
        void onSliderValueChanged(Slider slider, double value, boolean fromUser);
    }

    public interface DualValueListener{
        void onDualValueChanged(Slider slider, double startValue, double endValue, boolean fromUser);
    }

    public interface DisplayValueFormatter{
        String formatValue(double value);
    }

    protected class ValuePopup extends PopupWindow{
        private final TextView label;

        ValuePopup(Context context){
            super(context);

            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            // The float overload of setTextSize takes scaled pixels.
            label.setTextSize(12.0F);

            setContentView(label);
            setBackgroundDrawable(Slider.this.getResources().getDrawable(R.drawable.sliderThumb));

            // A fixed 100 by 100 pixel window. The touch listener's offsets are computed from
            // these sizes.
            setWidth(100);
            setHeight(100);
        }

        public void setLabelText(String labelText){
            label.setText(labelText);
        }
    }




    // ========== [ Functions ] ==========


    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside the constructor, before any subclass field initializers. initViews can only
        // count on fields of this class.
        initViews(context);
    }


    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }




    // - - - - - - - - - - [ Abstract functions ] - - - - - - - - - -


    /*
        Creates the child views and the touch listener
     */
    abstract void initViews(Context context);

    /*
        Called once.
     */
    protected abstract void updateScale();


    /*
        Sets the left margin of a thumb.
     */
    abstract void setThumbPosition(int leftMargin, View thumb);


    /*
        Expands the range view with two thumbs.
     */
    abstract void layoutRangeBetweenThumbs();


    /*
        Expands the range view with one thumb.
     */
    abstract void layoutRangeToEndThumb();



    /*
        Shows or removes the notches along the track.
     */
    abstract public void setNotches(boolean state, int maxValue);




    // - - - - - - - - - - [ Basic functions ] - - - - - - - - - -

    //The slider handles all touches itself
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every touch keeps child views from receiving it, so the listener on this view
        // sees the whole gesture.
        return true;
    }



    //Notifies the listener matching the slider mode when values have been modified.
    void notifyValueChanged(boolean isEnd){
        if (dualSlider){
            if (dualValueListener != null){
                // isEnd reaches listeners as their fromUser argument.
                dualValueListener.onDualValueChanged(this, startValue, endValue, isEnd);
            }
        }else{
            if (sliderValueListener != null){
                // In single mode the end thumb carries the value.
                sliderValueListener.onSliderValueChanged(this, endValue, isEnd);
            }
        }
    }


    //Override callbacks to modify how value texts are displayed
    public String formatValue(double value){
        DisplayValueFormatter formatter = getOnDisplayValueChangeCallback();
        // Without a formatter the plain double text is shown, so 50 reads "50.0".
        String formattedValue = String.valueOf(value);
        if (formatter != null){
            formattedValue = formatter.formatValue(value);
        }
        return formattedValue;
    }


    protected double snapToStep(double value){
        // Splits the range into stepCount equal steps and rounds to the nearest one. With min 0,
        // max 100 and 4 steps, 62 gives 62 / 25 = 2.48, rounded to 2, so 50.
        double stepInValue = 1.0 * (maxValue - minValue) / stepCount;
        int nearestStep = (int)Math.round((value - minValue) / stepInValue);

        double steppedValue = minValue + stepInValue * nearestStep;
        return  steppedValue;
    }




    // - - - - - - - - - - [ Getters ] - - - - - - - - - -


    public double getEndValue(){
        return endValue;
    }


    public double getMax(){
        return maxValue;
    }


    public double getMin(){
        return minValue;
    }


    /*
        Gettor of currently set formatter callback
     */
    public DisplayValueFormatter getOnDisplayValueChangeCallback(){
        return displayValueFormatter;
    }


    public double getStartValue(){
        return startValue;
    }


    void applyValues(){
        applyStartValue(startValue, false, false);
        applyEndValue(endValue, false, false);
    }


    public boolean isDualSlider(){
        return dualSlider;
    }


    /*
        Clamps value to min and max. Useful when set by hand
     */
    double clampValue(double value){
        // Max is checked before min, so when minValue exceeds maxValue the result is minValue.
        if (value > maxValue){
            value = maxValue;
        }
        if (value < minValue){
            value = minValue;
        }
        return value;
    }


    /*
        Called when startthumb/endthumb is changed
     */
    void updateLayoutPositions(){
        if (dualSlider){
            layoutRangeBetweenThumbs();
        }else{
            layoutRangeToEndThumb();
        }
        invalidate();
    }




    // - - - - - - - - - - [ Setters ] - - - - - - - - - -


    /*
        Set the drawables of the track view
     */
    public void setFillDrawables(Drawable start, Drawable end){
        //First assume movable
        trackView.setImageDrawable(start);

        //Set the drawables
        fillStartDrawable = start;
        fillEndDrawable = end;

        //Set lengths if already loaded
        if (start.getIntrinsicWidth() > 0){
            // The track has width 0 until laid out; updateScale later sets trackLength to the
            // width less one thumb.
            trackLength = trackView.getWidth();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);

        //Fix layout functions which depend on all elements being ready

        if (!layoutPosted){
            layoutPosted = true;
            // updateScale needs measured widths, so it is posted once after the first layout. The
            // 1 ms delay lets it run before the 2 ms thumb moves below, which use the scale it
            // sets.
            postDelayed(this::updateScale, 1);
        }

        if (pendingEndUpdate){
            // Replays an end value stored while the view had no width. fromUser is false, so
            // listeners are not notified.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveEndThumb(endValue, false);
                }
            }, 2);
            pendingEndUpdate = false;
        }

        if (dualSlider){
            // The start thumb is only replayed in dual mode; a pending start move stays set
            // otherwise.
            if (pendingStartUpdate){
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveStartThumb(startValue, false);
                    }
                }, 2);
                pendingStartUpdate = false;
            }
        }
    }




    private void moveEndThumb(double value, boolean fromUser){
        setThumbPosition(valueToPosition(value, endThumb), endThumb);
        if (fromUser)
            notifyValueChanged(false);
    }


    protected abstract int valueToPosition(double value, View thumb);


    private void moveStartThumb(double value, boolean fromUser){
        setThumbPosition(valueToPosition(value, startThumb), startThumb);
        // Listeners get false for isEnd here, while touch events pass true.
        if (fromUser)
            notifyValueChanged(false);
    }


    /**
     * Initializes or changes the change listener.
     * They are called whenever the slider is moved, allowing you to update the label text for example.
     * @param  sliderChangeListener  Listener to be added.
     */
    public void setOnSliderValueChangedListener(SliderValueListener sliderChangeListener){
        this.sliderValueListener = sliderChangeListener;
    }

    /**
     * Initializes or changes the change listener.
     * They are called whenever a slider is moved, allowing you to update the label texts for example.
     * @param  rangeChangeListener  Listener to be added.
     */
    public void setOnDualValueChangedListener(DualValueListener rangeChangeListener){
        this.dualValueListener = rangeChangeListener;
    }

    /**
     * Initializes or changes the callback.
     * They are called whenver the slider's value label is updated, allowing you to change the texts.
     * @param  displayValueCallback  callback to be added.
     */
    public void setOnDisplayValueChangeCallback(DisplayValueFormatter displayValueCallback){
        this.displayValueFormatter = displayValueCallback;
    }


    /*
        Sets the min and max values.
     */
    public void setRange(double newMin, double newMax){
        // Stored start and end values are not clamped here; that happens on their next apply call.
        if (newMin == minValue && newMax == maxValue)
            return;
        minValue = newMin;
        maxValue = newMax;
        valueRange = maxValue - minValue;
    }


    /*
        Shows or hides the start thumb.
     */
    public void setDualSliderEnabled(boolean dualSliderEnabled){
        if (dualSlider == dualSliderEnabled)
            return;
        dualSlider = dualSliderEnabled;

        if (dualSlider){
            startThumb.setVisibility(VISIBLE);
        }else{
            startThumb.setVisibility(GONE);
        }

        updateLayoutPositions();
    }


    /*
        Enables or disables the popup value while hovering over the thumb.
        Using a popup window allows you to have it go out of view of the parent.
     */
    public void setHoveringValueEnabled(boolean enabled){
        if (enabled == hoveringValueEnabled)
            return;

        hoveringValueEnabled = enabled;
    }


    /*
        Set the image used for your notches.
     */
    public void setNotchDrawable(Drawable notchDrawable){
        this.notchDrawable = notchDrawable;
    }


    /*
        Sets the endThumb position. If outside of range, the value is clamped down to fit.
     */
    public void setSliderValue(double newValue){
        setEndValue(newValue, true);
    }


    /*
        Sets the step count and enables or disables snapping to steps.
        The values are applied again when snapping changes.
     */
    public void setSnapToSteps(boolean snapEnabled, int steps){
        // The step count is stored even when snapping is unchanged and the method returns early.
        stepCount = steps;
        if (snapEnabled == snapToSteps)
            return;
        snapToSteps = snapEnabled;

        // In dual mode the values are reapplied without notifying. In single mode setSliderValue
        // does notify listeners.
        if (dualSlider){
            applyStartValue(startValue, false, false);
            applyEndValue(endValue, false, false);
        }else{
            setSliderValue(endValue);
        }
    }


    /*
        Disables thumbs from moving around
     */
    public void setThumbMovable(boolean thumbMoveable){
        if (thumbMoveable == thumbMovable)
            return;
        thumbMovable = thumbMoveable;


        //set images and disable/enable clickablity
        if (thumbMoveable){
            startThumb.setClickable(true);
            startThumb.setImageDrawable(thumbDrawable);

            endThumb.setClickable(true);
            endThumb.setImageDrawable(thumbDrawable);

            // Start drawables give the movable look and end drawables the disabled look.
            // trackStartDrawable belongs to rangeView and fillStartDrawable to trackView.
            rangeView.setImageDrawable(trackStartDrawable);
            trackView.setImageDrawable(fillStartDrawable);
        }else{
            startThumb.setClickable(false);
            startThumb.setImageDrawable(thumbDisabledDrawable);

            endThumb.setClickable(false);
            endThumb.setImageDrawable(thumbDisabledDrawable);

            rangeView.setImageDrawable(trackEndDrawable);
            trackView.setImageDrawable(fillEndDrawable);

        }
    }


    /*
        Shows or hides the thumbs
     */
    public void setThumbVisible(boolean thumbVisible){
        if (thumbVisible){
            endThumb.setVisibility(VISIBLE);
            // The start thumb is only changed in dual mode, so a single slider's start thumb stays
            // GONE.
            if (dualSlider){
                startThumb.setVisibility(VISIBLE);
            }
        }else{
            endThumb.setVisibility(INVISIBLE);
            if (dualSlider){
                startThumb.setVisibility(INVISIBLE);
            }
        }
    }


    /*
        Sets the range view drawables for the movable and fixed states.
     */
    public void setTrackDrawables(Drawable start, Drawable end){
        trackStartDrawable = start;
        trackEndDrawable = end;
        rangeView.setImageDrawable(start);
    }


    public void setThumbDrawables(Drawable normal, Drawable pressed, Drawable disabled){
        setThumbDrawablesWithPadding(normal, pressed, disabled, 0);
    }


    /*
        Sets up the thumb drawables.
        inset is the amount that the thumb's photo is padded from its container.
        Meant to hide a large thumb image. If your thumb is 20px, but the image is 50px, the thumb needs to be inset 15px

        @thickness - padding value in pixels
     */
    public void setThumbDrawablesWithPadding(Drawable normal, Drawable pressed, Drawable disabled, int thickness){
        thumbDrawable = normal;
        thumbPressedDrawable = pressed;
        thumbDisabledDrawable = disabled;

        //set the drawables
        startThumb.setImageDrawable(normal);
        endThumb.setImageDrawable(normal);

        // A first estimate from the pressed drawable. updateScale replaces it with the measured
        // thumb width minus the inset.
        thumbWidth = thumbPressedDrawable.getIntrinsicWidth();
        thumbHalfWidth = thumbWidth / 2;

        startThumb.setPadding(thickness, thickness, thickness, thickness);
        endThumb.setPadding(thickness, thickness, thickness, thickness);

        thumbInset = thickness;
    }




    /*
        Sets the endThumb position to the bounds of a min/max range.
        For double sliders, enables snapping to the minimum for non-crossing scenarios.
        Useful to do jumps to 0, or to make sure that the distance between thumbs is minimal
        Will clamp on overflow.
     */
    public void setEndValue(double newvalue, boolean shouldCross){
        // fromUser is true here, so listeners are notified once a width exists.
        applyEndValue(newvalue, shouldCross,  true);
    }

    protected void applyEndValue(double newValue, boolean shouldCross, boolean fromUser){
        double tempEndValue;

        tempEndValue = clampValue(newValue);

        //If underflowing, go back to start
        if (dualSlider)
            if (tempEndValue < startValue)
            if (!shouldCross)
                tempEndValue = startValue;

        endValue = tempEndValue;

        //Other thumb needs updating
        pendingEndUpdate = true;

        // Before the first layout there is no width to map onto. Only the value is stored, and
        // onLayout moves the thumb later.
        if (getWidth() != 0){
            moveEndThumb(endValue, fromUser);
        }
    }


    /*
        Sets the startThumb position to the bounds of a min/max range.
        For dual sliders, enables snapping to the maximun for non-crossing scenarios
     */
    public void setStartValue(double newvalue, boolean shouldCross){
        applyStartValue(newvalue, shouldCross, true);
    }

    /**
     * should lets the start value pass the end value. shouldCross is passed on as fromUser and
     * decides whether listeners are notified. In single mode nothing is stored.
     */
    protected void applyStartValue(double newValue, boolean should, boolean shouldCross){
        if (dualSlider){
            double tempStartValue;

            tempStartValue = clampValue(newValue);

            //If overflowing, go back to end
            if (tempStartValue > endValue)
                if (!should)
                    tempStartValue = endValue;

            startValue = tempStartValue;

            //other thumb needs updating
            pendingStartUpdate = true;

            if (getWidth() != 0){
                moveStartThumb(startValue, shouldCross);
            }
        }
    }

}

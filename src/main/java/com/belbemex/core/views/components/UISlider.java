/*
 * Wraps the Slider view with a title, subtitle, value labels and an optional checkbox, in single-
 * or dual-thumb form. inflateLayout must run first, since it inflates the layout, binds every
 * child field and installs the formatter that the other methods rely on. Values snap to
 * valueIncrement counted from the slider minimum and show at most two decimals. The value getters
 * parse that text back, so they return what the labels show. configureDualMode installs the
 * listener that refreshes the labels and runs the value-changed callback.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.views.components.slider.Slider;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import unnamed.EditableFormComponent;

/**
 * Purpose of class:  Responsible for every functionality in slider component, transforming the view as per presented to the user.
 */
public class UISlider extends FrameLayout implements EditableFormComponent.EditableView
{
    /**
     * Defaults to 0, which leaves values unsnapped.
     */
    private double valueIncrement;
    private boolean editable;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView startValueLabel;
    private TextView endValueLabel;
    private Slider slider;
    private LinearLayout sliderContainer;
    private CheckBox checkbox;
    private boolean dualSlider;
    private boolean showValues;
    private TextView checkboxLabel;
    private LinearLayout checkboxContainer;

    /**
     * Runs after the labels refresh on each value change reported to the listener from
     * configureDualMode.
     */
    private Runnable valueChangedCallback;
    /**
     * Drops trailing zeros and keeps at most two decimals: 2.5 shows as "2.5", 3.0 as "3" and
     * 2.456 as "2.46".
     */
    private DecimalFormat valueFormat = new DecimalFormat("#.##");

    public UISlider(Context context)
    {
        super(context);
    }

    private void bindViews()
    {
        sliderContainer = (LinearLayout) findViewById(R.id.slider_container);
        titleLabel = (TextView) findViewById(R.id.title_label);
        slider = (Slider) findViewById(R.id.slider);
        subtitleLabel = (TextView) findViewById(R.id.subtitle_label);
        startValueLabel = (TextView) findViewById(R.id.start_value_label);
        endValueLabel = (TextView) findViewById(R.id.end_value_label);
        checkboxLabel = (TextView) findViewById(R.id.checkbox_label);
        checkboxContainer = (LinearLayout) findViewById(R.id.checkbox_container);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
    }

    /**
     * Snaps to the nearest step from the minimum. With min 1, increment 2 and value 4.2, (4.2 − 1)
     * / 2 = 1.6 rounds to 2, giving 2 × 2 + 1 = 5. A zero or negative increment returns the value
     * unchanged.
     */
    private double roundToIncrement(double value)
    {
        if (valueIncrement > 0)
        {
            double minimum = slider.getMin();

            value = Math.round((value - minimum) / valueIncrement) * valueIncrement + minimum;
        }

        return value;
    }

    private String getFormattedEndValue()
    {
        double endValue = slider.getEndValue();

        endValue = roundToIncrement(endValue);

        return valueFormat.format(endValue);
    }

    private String getFormattedStartValue()
    {
        double startValue = slider.getStartValue();

        startValue = roundToIncrement(startValue);

        return valueFormat.format(startValue);
    }

    private void updateValueLabels()
    {
        // In single mode only the end label is updated.
        if (slider.isDualSlider())
        {
            startValueLabel.setText(getFormattedStartValue());
            endValueLabel.setText(getFormattedEndValue());
        }
        else
        {
            endValueLabel.setText(getFormattedEndValue());
        }
    }

    public void inflateLayout(boolean defaultDualSlider)
    {
        // Old children are removed so a second call swaps the layout instead of stacking another.
        removeAllViews();

        if (defaultDualSlider)
            inflate(getContext(), R.layout.slider_dual, this);
        else
            inflate(getContext(), R.layout.slider_single, this);

        bindViews();

        // The slider's own displayed value gets the same snapping and format as the labels.
        slider.setOnDisplayValueChangeCallback(new Slider.DisplayValueFormatter()
        {
            @Override
            public String formatValue(double value)
            {
                value = roundToIncrement(value);

                return valueFormat.format(value);
            }
        });
    }

    /**
     * Round-trips through the label text, so the result is snapped and cut to two decimals: an end
     * value of 4.567 with no increment returns 4.57.
     */
    public double getEndValue()
    {
        return parseFormattedValue(getFormattedEndValue());
    }

    public double getStartValue()
    {
        return parseFormattedValue(getFormattedStartValue());
    }

    /**
     * Parsing with the same DecimalFormat instance uses the same separator symbols that format
     * produced.
     */
    private double parseFormattedValue(String text)
    {
        return valueFormat.parse(text, new ParsePosition(0)).doubleValue();
    }

    public boolean isCheckboxChecked()
    {
        return checkbox.isChecked();
    }

    public void setStartValue(double value, boolean animate)
    {
        slider.setEndValue(value, animate);

        updateValueLabels();
    }

    public void setTextSizes(int labelFontSize, int valueFontSize)
    {
        // An int passed to TextView.setTextSize is taken in scaled pixels (sp).
        titleLabel.setTextSize(labelFontSize);
        subtitleLabel.setTextSize(labelFontSize);
        startValueLabel.setTextSize(valueFontSize);
        endValueLabel.setTextSize(valueFontSize);
    }

    public void setLabelsAndRange(double min, String title, double max, String subtitle)
    {
        // A null or empty title or subtitle hides its label entirely, leaving no gap.
        if (title != null && !title.isEmpty())
        {
            titleLabel.setVisibility(VISIBLE);
            titleLabel.setText(title);
        }
        else
            titleLabel.setVisibility(GONE);

        if (subtitle != null && !subtitle.isEmpty())
        {
            subtitleLabel.setVisibility(VISIBLE);
            subtitleLabel.setText(subtitle);
        }
        else
            subtitleLabel.setVisibility(GONE);

        slider.setRange(min, max);
    }

    public void configureDualMode(boolean dualSlider, boolean showValues)
    {
        // Kept because setSliderEnable rebuilds label visibility from these two flags.
        this.dualSlider = dualSlider;
        this.showValues = showValues;

        slider.setDualSliderEnabled(dualSlider);

        if (dualSlider)
        {
            if (showValues)
            {
                startValueLabel.setVisibility(VISIBLE);
                endValueLabel.setVisibility(VISIBLE);
            }
            else
            {
                startValueLabel.setVisibility(GONE);
                endValueLabel.setVisibility(GONE);
            }

            // Each change of either thumb refreshes both labels, then runs the callback.
            slider.setOnDualValueChangedListener(new Slider.DualValueListener()
            {
                @Override
                public void onDualValueChanged(Slider sliderView, double startValue, double endValue, boolean fromUser)
                {
                    updateValueLabels();

                    if (valueChangedCallback != null)
                        valueChangedCallback.run();
                }
            });
        }
        else
        {
            // In single mode the start label is always hidden; only the end label follows
            // showValues.
            if (showValues)
            {
                startValueLabel.setVisibility(GONE);
                endValueLabel.setVisibility(VISIBLE);
            }
            else
            {
                startValueLabel.setVisibility(GONE);
                endValueLabel.setVisibility(GONE);
            }

            slider.setOnSliderValueChangedListener(new Slider.SliderValueListener()
            {
                @Override
                public void onSliderValueChanged(Slider sliderView, double value, boolean fromUser)
                {
                    updateValueLabels();

                    if (valueChangedCallback != null)
                        valueChangedCallback.run();
                }
            });

            slider.setOnDisplayValueChangeCallback(new Slider.DisplayValueFormatter()
            {
                @Override
                public String formatValue(double value)
                {
                    value = roundToIncrement(value);

                    return valueFormat.format(value);
                }
            });
        }
    }

    public void setSliderMarkers(boolean enable, int markerCount)
    {
        slider.setSnapToSteps(enable, markerCount);
    }

    public void setEndValue(double value, boolean animated)
    {
        slider.setStartValue(value, animated);

        updateValueLabels();
    }

    public void setSliderTrack(boolean enable, int notchCount)
    {
        slider.setNotches(enable, notchCount);
    }

    public void setCheckboxChecked(boolean isChecked)
    {
        checkbox.setChecked(isChecked);
    }


    public void setCheckboxFontSize(int size)
    {
        checkboxLabel.setTextSize(size);

    }

    public void setCheckboxLabel(CharSequence label)
    {
        checkboxLabel.setText(label);
    }

    public void setCheckboxVisible(boolean visible)
    {
        if (visible)
        {
            checkboxLabel.setVisibility(VISIBLE);
            checkboxContainer.setVisibility(VISIBLE);
        }
        else
        {
            checkboxLabel.setVisibility(GONE);
            checkboxContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setEditable(boolean editable)
    {
        this.editable = editable;

        // Stored because setSliderEnable changes thumb movability only when editable.
        slider.setThumbMovable(editable);

        checkbox.setEnabled(editable);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        checkbox.setOnCheckedChangeListener(listener);
    }

    //Shows or hides the thumb (movable only when editable) and updates the value labels to match
    public void setSliderEnable(boolean enable)
    {
        if (editable)
            slider.setThumbMovable(enable);

        slider.setThumbVisible(enable);

        // INVISIBLE keeps the labels' space so the layout doesn't shift while the thumb is hidden;
        // GONE is used when values are not shown at all.
        if (showValues && enable)
        {
            endValueLabel.setVisibility(VISIBLE);

            if (dualSlider)
                startValueLabel.setVisibility(VISIBLE);
        }
        else if (showValues)
        {
            endValueLabel.setVisibility(INVISIBLE);

            if (dualSlider)
                startValueLabel.setVisibility(INVISIBLE);
        }
        else
        {
            endValueLabel.setVisibility(GONE);
            startValueLabel.setVisibility(GONE);
        }
    }

    public void setSliderValue(Double value)
    {
        slider.setSliderValue(value);

        updateValueLabels();
    }

    public void setSliderVisible(boolean visible)
    {
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        if (visible)
            sliderContainer.setVisibility(VISIBLE);
        else
            sliderContainer.setVisibility(INVISIBLE);
    }

    public void setThumbTintColour(int color)
    {
        try
        {
            GradientDrawable startThumb = (GradientDrawable) getResources().getDrawable(R.drawable.startThumbDrawable);
            GradientDrawable endThumb = (GradientDrawable) getResources().getDrawable(R.drawable.endThumbDrawable);

            // mutate gives each drawable its own state, so the color doesn't spread to other
            // drawables loaded from the same resource. The center thumb keeps its resource look.
            // Any failure, such as a drawable that is not a GradientDrawable, is logged and the
            // thumbs stay unchanged.
            startThumb.mutate();
            endThumb.mutate();

            startThumb.setColor(color);
            endThumb.setColor(color);

            slider.setThumbDrawables(startThumb, endThumb, getResources().getDrawable(R.drawable.centerThumbDrawable));
        }
        catch (Exception ex)
        {
            LogUtil.logException(this, ex);
        }
    }

    public void setTooltipEnable(boolean showHoverValue)
    {
        slider.setHoveringValueEnabled(showHoverValue);
    }

    public void setValueChangedCallback(Runnable valueChangedCallback)
    {
        this.valueChangedCallback = valueChangedCallback;
    }

    public void setValueToIncrementBy(double valueIncrement)
    {
        this.valueIncrement = valueIncrement;
    }
}

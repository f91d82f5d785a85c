/*
 * Drives a slider form field from its SliderModel. onPreRender inflates the layout chosen by the
 * orientation type, then onRender sets value format, range, ticks, markers, text sizes, thumb
 * colour and an optional tickbox, and routes view changes to notifyValueChanged. getRawValue
 * yields a single value, "start:end" for range input, or the tickbox's assigned value or null
 * depending on the tickbox state. setDisplayValue reads that same format back into the view,
 * clamping the slider or ticking the box for out-of-range values.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.SliderModel;
import com.belbemex.core.views.components.UISlider;

import java.util.List;

public class SliderComponent extends EditableFormComponent<SliderModel, UISlider>
{
    /**
     * Last value string passed on by notifyValueChanged; null until the first notification.
     */
    private String lastValue;

    /**
     * Input type "2" means two thumbs, whose value getRawValue writes and setDisplayValue reads as
     * "start:end".
     */
    private boolean hasRangeInputType()
    {
        return "2".equals(getModel().getInputType());
    }

    private void applyTickboxState(boolean isChecked)
    {
        UISlider view = getView();
        SliderModel model = getModel();
        if(isChecked)
        {
            applySliderState(view, model.getSliderStateWhenTickboxIsTicked());
        }
        else
        {
            applySliderState(view,model.getSliderStateWhenTickboxIsUnticked());
        }
    }

    /**
     * Code 1 shows and enables the slider, 2 shows it disabled, and 3 hides and disables it; any
     * other code leaves the view unchanged.
     */
    private void applySliderState(UISlider view, int stateType)
    {
        switch(stateType)
        {
            case 1: view.setSliderVisible(true); view.setSliderEnable(true); break;
            case 2: view.setSliderVisible(true); view.setSliderEnable(false); break;
            case 3: view.setSliderVisible(false); view.setSliderEnable(false); break;
            default: break;
        }
    }

    @Override
    protected String getModelValue(SliderModel model)
    {
        return model.getInputValue();
    }

    @Override
    protected void onPreRender(Bundle savedState, boolean restoredFromSavedInstanceState)
    {
        // The base pre-render runs before the layout is inflated; orientation type "2" passes
        // true, and any other value passes false.
        super.onPreRender(savedState, restoredFromSavedInstanceState);
        UISlider view = getView();
        if ("2".equals(getModel().getOrientationType()))
        {
            view.inflateLayout(true);
        }
        else
        {
            view.inflateLayout(false);
        }
    }

    @Override
    protected void onRender(Bundle savedState, boolean restoredFromSavedInstanceState)
    {
        super.onRender(savedState, restoredFromSavedInstanceState);
        UISlider uiSlider = getView();
        SliderModel model = getModel();

        boolean discreteValues = false;
        // Formats "1" and "2" give continuous values and "3" and "4" discrete ones; "2" and "4"
        // also turn the tooltip on. Any other code keeps continuous values and leaves the tooltip
        // as it was.
        switch (model.getValueFormatType()) {
            case "1":
                discreteValues = false;
                uiSlider.setTooltipEnable(false);
                break;
            case "2":
                discreteValues = false;
                uiSlider.setTooltipEnable(true);
                break;
            case "3":
                discreteValues = true;
                uiSlider.setTooltipEnable(false);
                break;
            case "4":
                discreteValues = true;
                uiSlider.setTooltipEnable(true);
                break;
        }

        uiSlider.configureDualMode(hasRangeInputType(), discreteValues);

        double increment = model.getValueToIncrementBy();
        uiSlider.setValueToIncrementBy(increment);
        String minTrackLabel = model.getMinTrackLabel();
        String maxTrackLabel = model.getMaxTrackLabel();
        double min = model.getMinValue();
        double max = model.getMaxValue();

        uiSlider.setLabelsAndRange(min, minTrackLabel, max, maxTrackLabel);

        boolean visibleTicks = model.isTickVisible();
        float tickFrequency = model.getTickFrequency();

        boolean enforceTicks = model.isTickChangeEnforced();
        int numberOfSplits = 0;

        // With no tick frequency there is one split per unit of range, so min 0 and max 10 give
        // 10. Otherwise 100 is divided by the frequency and rounded: 25 gives 4, and 30 gives
        // round(3.33) = 3.
        if(tickFrequency == 0)
        {
            numberOfSplits = (int)(max - min);
        }
        else
        {
            numberOfSplits = Math.round(100.0f/tickFrequency);
        }

        uiSlider.setSliderTrack(visibleTicks, numberOfSplits);


        int numberOfMarkers;
        // A zero increment falls back to the split count, which also keeps the division below from
        // dividing by zero. Otherwise the range is divided by the increment and truncated: 0 to 10
        // by 0.5 gives 20, and by 3 gives 3.
        if(enforceTicks || increment == 0)
        {
            numberOfMarkers = numberOfSplits;
        }
        else
        {
            numberOfMarkers =  (int) ((max - min) / increment);
        }

        uiSlider.setSliderMarkers(enforceTicks, numberOfMarkers);

        uiSlider.setTextSizes(model.getTrackLabelFontSize(), model.getTextValueFormatFontSize());


        String thumbTintColourAsHex = model.getThumbTintColour();
        if(thumbTintColourAsHex != null && !thumbTintColourAsHex.isEmpty())
        {
            uiSlider.setThumbTintColour(ValueParser.parseColor(thumbTintColourAsHex));
        }
        else
        {
            // Default thumb colour, used when the model's colour is null or empty.
            uiSlider.setThumbTintColour(Color.parseColor("#65d27e"));
        }

        // Each slider movement requests focus and then reports the change, which
        // notifyValueChanged drops if the value string has not changed.
        uiSlider.setValueChangedCallback(new Runnable()
        {
            @Override
            public void run()
            {
                requestFocus();
                notifyValueChanged();
            }
        });

        if(model.isSliderTickboxVisible()){
            uiSlider.setCheckboxVisible(true);
            uiSlider.setCheckboxLabel(model.getLabelForSliderTickbox());
            uiSlider.setCheckboxFontSize(model.getSliderTickboxLabelFontSize());
            // Ticking or unticking applies the model's matching slider state and counts as a value
            // change, because getRawValue depends on the tickbox.
            uiSlider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    applyTickboxState(isChecked);
                    requestFocus();
                    notifyValueChanged();
                }
            });
            // Each render that shows the tickbox applies the model's unticked slider state.
            applyTickboxState(false);
        }else{
            uiSlider.setCheckboxVisible(false);
        }

    }

    /**
     * Synchronized so that the compare and store of lastValue are not interleaved between threads.
     * Only a value that differs from the last one is passed on; a null value never counts as a
     * repeat, so successive nulls are each passed on.
     */
    @Override
    public synchronized void notifyValueChanged()
    {
        String value = getValueString();
        if(lastValue == null || !lastValue.equals(value))
        {
            lastValue = value;
            super.notifyValueChanged();
        }
    }

    @Override
    public Object getRawValue()
    {
        SliderModel model = getModel();
        UISlider view = getView();

        String valueForTickbox = model.getValueToAssignToTickboxOnSelection();

        // The checks run in order: a ticked box with a ticked state other than 1 and a configured
        // value returns that value, and an unticked box with an unticked state other than 1
        // returns null. Only after both checks does the slider position count; state 1 keeps the
        // slider visible and enabled.
        if(model.isSliderTickboxVisible() && view.isCheckboxChecked() && model.getSliderStateWhenTickboxIsTicked() != 1 && valueForTickbox != null){
            return valueForTickbox;
        }else if(model.isSliderTickboxVisible() && !view.isCheckboxChecked() && model.getSliderStateWhenTickboxIsUnticked() != 1){
            return null;
        }else if(hasRangeInputType()){
            // The start and end are joined with a colon, the form that setDisplayValue splits.
            return view.getStartValue()+":"+view.getEndValue();
        }else{
            // A single-thumb slider reports its end value.
            return view.getEndValue();
        }
    }

    @Override
    public Class<?> getValueType()
    {
        // Computes the raw value in order to find its type; a null value, as the tickbox can
        // produce, is reported as String.
        Object value = getRawValue();
        if(value == null)
        {
            return String.class;
        }
        else
        {
            return value.getClass();
        }
    }

    @Override
    public String extractValue(List<Object> valuesList)
    {
        // Only a list of exactly one element gives a value; a null, empty or longer list gives
        // null.
        if(valuesList != null && valuesList.size() == 1)
        {
            return valuesList.get(0).toString();
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setDisplayValue(String value)
    {
        // Null or empty input leaves the view untouched.
        if(value != null && !value.isEmpty())
        {
            UISlider view = getView();
            SliderModel model = getModel();

            String[] values = value.split(":");
            if(hasRangeInputType()){
                if(values.length == 2){
                    double start = ValueParser.parseDouble(values[0]);
                    double end = ValueParser.parseDouble(values[1]);
                    // In range means start at or above min and end at or below max; the box is
                    // then ticked only when the ticked state code is 1.
                    if(start >= model.getMinValue() && end <= model.getMaxValue())
                    {
                        view.setEndValue(start,true);
                        view.setStartValue(end,true);
                        if(model.getSliderStateWhenTickboxIsTicked() == 1){
                            view.setCheckboxChecked(true);
                        }else{
                            view.setCheckboxChecked(false);
                        }
                    }else if(model.isSliderTickboxVisible()){
                        view.setCheckboxChecked(true);
                    }else{
                        // Without a tickbox, start is only raised to min and end only lowered to
                        // max; with min 0 and max 10, "-5:12" is shown as 0 and 10.
                        view.setCheckboxChecked(false);
                        if(start < model.getMinValue()){
                            view.setEndValue(model.getMinValue(),true);
                        }else{
                            view.setEndValue(start,true);
                        }
                        if(end > model.getMaxValue()){
                            view.setStartValue(model.getMaxValue(),true);
                        }else{
                            view.setStartValue(end,true);
                        }
                    }
                }else{
                    // Anything other than two colon-separated parts cannot be applied: with a
                    // tickbox the box is ticked, and otherwise the value is logged as an error.
                    if(model.isSliderTickboxVisible()){
                        view.setCheckboxChecked(true);
                    }else{
                        view.setCheckboxChecked(false);
                        LogUtil.error(this,"cannot set edited value: " + value);
                    }

                }
            }else{
                double sliderSelectedValue = 0;
                // With more than one part the second part is used, so "3:7" sets 7.
                if(values.length > 1){
                    sliderSelectedValue = ValueParser.parseDouble(values[1]);
                }else{
                    sliderSelectedValue = ValueParser.parseDouble(values[0]);
                }
                if(sliderSelectedValue >= model.getMinValue() && sliderSelectedValue <= model.getMaxValue())
                {
                    view.setSliderValue(sliderSelectedValue);
                    if(model.getSliderStateWhenTickboxIsTicked() == 1){
                        view.setCheckboxChecked(true);
                    }else{
                        view.setCheckboxChecked(false);
                    }
                }else if(model.isSliderTickboxVisible()){
                    view.setCheckboxChecked(true);
                }else{
                    view.setCheckboxChecked(false);
                    // Without a tickbox an out-of-range value moves to the nearer bound: 15 with
                    // max 10 becomes 10, and -2 with min 0 becomes 0.
                    if(sliderSelectedValue < model.getMinValue()){
                        view.setSliderValue(model.getMinValue());
                    }else{
                        view.setSliderValue(model.getMaxValue());
                    }
                }
            }
        }
    }

    /**
     * This component draws no error state, so the call has no effect.
     */
    @Override
    protected void displayError(String message, boolean isSticky)
    {

    }

    @Override
    protected void clearDisplayedError()
    {

    }

    /**
     * Warnings likewise have no visible effect here.
     */
    @Override
    protected void displayWarning(String warning)
    {

    }
}

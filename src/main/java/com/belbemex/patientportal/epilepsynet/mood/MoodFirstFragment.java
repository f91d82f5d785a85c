/*
 * Shows the first question as a single-thumb slider from -3 to 3 and passes each change to the
 * host activity, which stores it in the shared report. The host must be a MoodRecorderActivity,
 * because onAttach casts to that type. Views are bound and styled in onCreateView. onViewCreated
 * then reads the stored value back, so a view rebuilt after returning from the second question
 * shows the earlier choice. The Next button asks the host to move on.
 */
package com.belbemex.patientportal.epilepsynet.mood;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.views.components.slider.HorizontalSlider;
import com.belbemex.core.views.components.slider.Slider;

public class MoodFirstFragment extends Fragment implements View.OnClickListener, Slider.SliderValueListener {
    private MoodRecorderActivity host;

    private HorizontalSlider slider;
    private Button nextButton;
    private TextView valueText;

    private void bindViews(View view) {
        slider = view.findViewById(R.id.vSlider);
        nextButton = view.findViewById(R.id.btnNext);
        valueText = view.findViewById(R.id.tvValue);

        int sliderColor = getResources().getColor(R.color.moodComponentColour);

        // mutate() gives this drawable its own state, so recolouring it does not change other
        // drawables loaded from the same resource. The fill drawable below is made transparent the
        // same way.
        GradientDrawable trackThumb = (GradientDrawable) getResources().getDrawable(R.drawable.shape_thumb_small);
        trackThumb.mutate();
        trackThumb.setColor(sliderColor);

        GradientDrawable sliderFill = (GradientDrawable) getResources().getDrawable(R.drawable.shape_seekbarfill);
        sliderFill.mutate();
        sliderFill.setColor(Color.TRANSPARENT);

        // One drawable fills all three thumb slots and dual mode is off, so the user picks a
        // single value.
        slider.setDualSliderEnabled(false);
        slider.setThumbDrawables(trackThumb, trackThumb, trackThumb);
        slider.setThumbVisible(true);
        slider.setTrackDrawables(sliderFill, sliderFill);
        slider.setNotches(true, 6);
        slider.setSnapToSteps(true, 6);
        slider.setRange(-3.0, 3.0);
        slider.setOnSliderValueChangedListener(this);
        nextButton.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSliderValueChanged(Slider slider, double value, boolean fromUser) {
        if (slider == this.slider) {
            // The cast truncates toward zero, so a value of -2.6 would become -2 in both the label
            // and the report.
            int sliderValue = (int) value;
            valueText.setText("" + sliderValue);
            host.setMood(sliderValue);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Held so that value changes and clicks can call back into the activity that owns the
        // report.
        host = (MoodRecorderActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            host.goToSecondQuestion();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mood_report_first, container, false);

        bindViews(view);

        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MoodReport report = host.getReport();
        // The report starts at 0 in the host's onCreate, so the slider first opens at the middle
        // of its range.
        slider.setSliderValue(report.mood);
        valueText.setText("" + report.mood);
    }
}

/*
 * Holds one Switch, built in code inside a vertical LinearLayout. Its on and off text and initial
 * state come from layout attributes, with resource defaults for the texts. The text and
 * truth-state setters push their changes to the switch, while the alignments and font size are
 * only stored. setEditable blocks or restores touch input on the switch.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.belbemex.core.ResourceIds;

public class UITrueFalse extends LinearLayout
{
    private Switch switchView;
    private String trueText;
    private String falseText;
    private String alignment;
    private String vAlignment;
    private boolean truthState;
    private float sizeOfFont;

    public UITrueFalse(Context context)
    {
        this(context, null);
    }

    public UITrueFalse(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UITrueFalse, 0, 0);

        try
        {
            // A missing attribute reads as null and falls back to the resource text; the false
            // text and both alignments follow the same pattern.
            trueText = typedArray.getString(R.styleable.UITrueFalse_trueText);

            if (trueText == null)
                trueText = getResources().getString(ResourceIds.data_connector_true_text_default);

            falseText = typedArray.getString(R.styleable.UITrueFalse_falseText);

            if (falseText == null)
                falseText = getResources().getString(ResourceIds.data_connector_false_text_default);

            // Defaults to false and the font size to 12 when the attributes are absent. The font
            // size is only stored here and is not applied to the switch.
            truthState = typedArray.getBoolean(R.styleable.UITrueFalse_truthState, false);

            sizeOfFont = typedArray.getFloat(R.styleable.UITrueFalse_sizeOfFont, 12);

            alignment = typedArray.getString(R.styleable.UITrueFalse_alignment);

            if (alignment == null)
                alignment = getResources().getString(ResourceIds.data_connector_alignment_default);

            vAlignment = typedArray.getString(R.styleable.UITrueFalse_vAlignment);

            if (vAlignment == null)
                vAlignment = getResources().getString(ResourceIds.data_connector_vAlignment_default);
        }
        finally
        {
            typedArray.recycle();
        }

        setOrientation(VERTICAL);
        // Text and state are applied before the switch is added, so it first appears already
        // configured.
        switchView = new Switch(context);
        switchView.setTextOn(trueText);
        switchView.setTextOff(falseText);
        switchView.setChecked(truthState);
        addView(switchView);
    }

    public String getAlignment()
    {
        return alignment;
    }

    public String getFalseText()
    {
        return falseText;
    }

    public float getSizeOfFont()
    {
        return sizeOfFont;
    }

    public Switch getSwitch()
    {
        return switchView;
    }

    public String getTrueText()
    {
        return trueText;
    }

    public void setAlignment(String alignment)
    {
        this.alignment = alignment;
    }

    public void setEditable(boolean isEditable)
    {
        if (!isEditable)
        {
            // Consuming every touch stops touches from flipping the switch, while setTruthState
            // can still change it; passing null restores normal touch handling.
            switchView.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
        }
        else
        {
            switchView.setOnTouchListener(null);
        }
    }

    public void setFalseText(String falseText)
    {
        this.falseText = falseText;

        // A null text is stored but leaves the switch's off text as it was; setTrueText does the
        // same for the on text.
        if (falseText != null)
            switchView.setTextOff(falseText);
    }

    public void setSizeOfFont(float sizeOfFont)
    {
        this.sizeOfFont = sizeOfFont;
    }

    public void setTrueText(String trueText)
    {
        this.trueText = trueText;

        if (trueText != null)
            switchView.setTextOn(trueText);
    }

    public void setTruthState(boolean truthState)
    {
        // Sets both the field and the switch; a user toggle changes only the switch.
        this.truthState = truthState;

        switchView.setChecked(truthState);
    }

    public void setVAlignment(String vAlignment)
    {
        this.vAlignment = vAlignment;
    }
}

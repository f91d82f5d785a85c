/*
 * Makes the inherited checkbox options act as radio buttons. Each option's listener unchecks every
 * other option and otherCheckBox when one is checked, then reports the change to the
 * option-changed listener. A shared guard field drops the callbacks those unchecks set off, so
 * only the touched option is reported.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;


public class UIRadioButton extends UICheckboxListComponent
{
    /**
     * Non-null only while an option's callback runs; it lives on the component, so it guards the
     * callbacks of every option.
     */
    private CompoundButton.OnCheckedChangeListener activeListener;
    private boolean allowMultiSelectSingleOptions;

    public UIRadioButton(Context context)
    {
        super(context);
    }

    @Override
    protected void styleOption(final AppCompatCheckBox checkBox, String name, double value, int index, int selectedValue, int fontSize, String fontColor, boolean rightAligned)
    {
        super.styleOption(checkBox, name, value, index, selectedValue, fontSize, fontColor, rightAligned);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                OptionChangeListener changeListener = getOnOptionChangedListener();

                // Here options behave as plain checkboxes: each change goes straight to the
                // listener and no other option is unchecked.
                if (allowMultiSelectSingleOptions)
                {
                    if (changeListener != null)
                        changeListener.onOptionChanged(checkBox, isChecked);

                    return;
                }


                //Ignore the callbacks triggered while the other options are being unchecked
                if (activeListener != null)
                    return;

                activeListener = this;

                // Unchecking only forwards the change, so every option can end up unchecked.
                if (isChecked)
                {
                    for (CheckBox cb : getOptionList().values())
                    {
                        if (cb != buttonView)
                            cb.setChecked(false);
                    }

                    if (otherCheckBox != null && otherCheckBox != buttonView)
                        otherCheckBox.setChecked(false);
                }

                if (changeListener != null)
                    changeListener.onOptionChanged(checkBox, isChecked);

                activeListener = null;
            }
        });

        // Set after the inherited styling so this drawable is the one left on the option.
        checkBox.setButtonDrawable(R.drawable.radioButton);
    }

    public void setAllowMultiSelectSingleOptions(boolean allowMultiSelectSingleOptions)
    {
        this.allowMultiSelectSingleOptions = allowMultiSelectSingleOptions;
    }
}

package com.belbemex.core.views.components.datepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Header label of the date picker dialog (date, hour, minute). Selected labels are shown at full
 * strength, the others faded; an activated label within a selected group is also bold.
 */
public class SelectableItemTextView extends AppCompatTextView {

    private static final float UNSELECTED_ALPHA = 0.6f;

    public SelectableItemTextView(Context context) {
        super(context);
        updateAppearance();
    }

    public SelectableItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAppearance();
    }

    public SelectableItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateAppearance();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateAppearance();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        updateAppearance();
    }

    private void updateAppearance() {
        setAlpha(isSelected() ? 1f : UNSELECTED_ALPHA);
        setTypeface(Typeface.create(getTypeface(), isSelected() && isActivated() ? Typeface.BOLD : Typeface.NORMAL));
    }
}

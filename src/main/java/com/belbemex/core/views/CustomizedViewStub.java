package com.belbemex.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one content view that its subclass builds and may replace (getContentView);
 * attachContentView puts the current one in place of the previous.
 */
public abstract class CustomizedViewStub extends FrameLayout {

    public CustomizedViewStub(Context context) {
        this(context, null);
    }

    public CustomizedViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract View getContentView();

    protected void attachContentView() {
        View content = getContentView();
        removeAllViews();
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}

/*
 * Image button that opens a map for a stored address and postcode when tapped. The click handler
 * is bound only by setFunction, and only when address and postcode are both non-null at that
 * moment, so setAddress and setPostcode must run first.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbemex.core.configuration.CoreApplication;

public class UIMultiFunctionButton extends AppCompatImageButton {
    private String address;
    private int function;
    private String postcode;

    public UIMultiFunctionButton(final Context context) {
        this(context, null);
    }

    public UIMultiFunctionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIMultiFunctionButton, 0, 0);
        try {
            // The function value is only stored; the click action never reads it.
            this.function = typedArray.getInt(R.styleable.UIMultiFunctionButton_function, 0);
        } finally {
            typedArray.recycle();
        }
        setAdjustViewBounds(true);
        setImageResource(R.drawable.multi_function_button);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindClickAction() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Address is re-read at click time, so null or empty shows a short toast instead
                // of navigating.
                if ((UIMultiFunctionButton.this.address == null) || UIMultiFunctionButton.this.address.equals("")) {
                    Toast.makeText(UIMultiFunctionButton.this.getContext(), "No address is associated with this element", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hands address and postcode to the app-wide navigator obtained from the
                // application singleton.
                CoreApplication.getInstance().getActivityNavigator().openMap(getContext() ,UIMultiFunctionButton.this.address, UIMultiFunctionButton.this.postcode);
            }
        });
    }

    public String getAddress() {
        return this.address;
    }

    public int getFunction() {
        return this.function;
    }

    public String getPostcode() {
        return this.postcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFunction(int function) {
        this.function = function;
        // If either is null, no binding happens and any earlier listener stays; calling again with
        // both set replaces the previous listener.
        if (this.address != null && this.postcode != null) {
            this.bindClickAction();
        }
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}

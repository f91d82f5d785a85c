/*
 * Wraps a signature drawing pad and a clear button inside a frame. reinflate() must run before any
 * other call: it inflates the layout, and bindViews() then looks up the pad and the button and
 * wires the click. Until that happens, both fields are null. A click on the clear button wipes the
 * pad. setEditable turns drawing on the pad on or off and hides the clear button when the view is
 * read-only.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belbemex.core.views.components.digitalsignature.SignaturePad;

import unnamed.EditableFormComponent;

public class UIDigitalSignature extends FrameLayout implements EditableFormComponent.EditableView, View.OnClickListener {
    private SignaturePad signaturePad;
    private ImageButton clearButton;

    public UIDigitalSignature(Context context) {
        super(context);
    }

    private void clearSignature() {
        this.signaturePad.clear();
    }

    public void bindViews() {
        this.signaturePad = (SignaturePad) this.findViewById(R.id.signature_pad);
        this.clearButton = (ImageButton) this.findViewById(R.id.clear_button);
        this.clearButton.setOnClickListener(this);
    }

    public void reinflate() {
        // Removing the old children first keeps repeated calls from stacking a second copy of the
        // layout.
        this.removeAllViews();
        inflate(this.getContext(), R.layout.ui_digital_signature, this);
        this.bindViews();
    }

    public SignaturePad getSignaturePad() {
        return this.signaturePad;
    }

    public Bitmap getSignatureBitmap() {
        return this.signaturePad.getSignatureBitmap();
    }

    @Override
    public void onClick(View v) {
        if (v == this.clearButton) {
            this.clearSignature();
        }

    }

    @Override
    public void setEditable(boolean editable) {
        this.signaturePad.setEditable(editable);
        this.clearButton.setVisibility(editable ? VISIBLE : GONE);
    }
}

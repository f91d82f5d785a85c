package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.belbemex.core.helpers.editableform.DefaultValueResolver;
import com.belbemex.core.models.components.DigitalSignatureModel;
import com.belbemex.core.views.components.UIDigitalSignature;
import com.belbemex.core.views.components.digitalsignature.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Form field holding a hand-drawn signature. The value is the signature as a Base64 PNG; an empty
 * pad has no value, so a mandatory signature left blank fails validation.
 */
public class DigitalSignatureField extends EditableFormComponent<DigitalSignatureModel, UIDigitalSignature> implements SignaturePad.OnSignedListener {

    private String value;

    @Override
    protected void onRender(Bundle savedState, boolean restored) {
        UIDigitalSignature view = getView();
        // The pad is inflated once; a restored render keeps what was drawn.
        if (view.getSignaturePad() == null) {
            view.reinflate();
            view.getSignaturePad().setOnSignedListener(this);
        }
        super.onRender(savedState, restored);
    }

    @Override
    public void onSigned() {
        requestFocus();
        value = encode(getView().getSignatureBitmap());
        notifyValueChanged();
        validateCurrent();
    }

    @Override
    public void onClear() {
        value = null;
        notifyValueChanged();
        validateCurrent();
    }

    private static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public Object getRawValue() {
        return value;
    }

    @Override
    public Class<?> getValueType() {
        return String.class;
    }

    @Override
    protected String getModelValue(DigitalSignatureModel model) {
        return model.getDefaultValue();
    }

    @Override
    public String extractValue(List<Object> values) {
        return DefaultValueResolver.INSTANCE.joinValues(values);
    }

    /**
     * Shows a stored signature on the pad. A value that is not a Base64 image leaves the pad as it
     * is.
     */
    @Override
    public void setDisplayValue(String value) {
        this.value = value == null || value.isEmpty() ? null : value;
        SignaturePad pad = getView().getSignaturePad();
        if (pad == null) {
            return;
        }
        if (this.value == null) {
            pad.clear();
            return;
        }
        try {
            byte[] bytes = Base64.decode(this.value, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                pad.setSignatureBitmap(bitmap);
            }
        } catch (IllegalArgumentException e) {
            this.value = null;
        }
    }

    // The signature view has no place for messages; the form's own banner shows them.
    @Override
    protected void displayError(String msg, boolean criticalError) { }

    @Override
    protected void clearDisplayedError() { }

    @Override
    protected void displayWarning(String msg) { }
}

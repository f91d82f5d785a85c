// Stand-in for the data-binding adapters library (androidx.databinding:databinding-adapters, not
// served): the android:checked binding adapter of CompoundButton, as the generated bindings call it.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {

    /**
     * Sets the state only when it differs, so a check-change listener is not told of a rebind
     * that changes nothing.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}

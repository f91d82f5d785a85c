/*
 * Keeps a static table from component model classes to the property names listed for each. The
 * table is filled once in a static initializer and is used to answer whether a given class and
 * property name appear in it.
 */
package unnamed;

import com.belbemex.core.models.components.CheckboxListComponentModel;
import com.belbemex.core.models.components.DatePickerModel;
import com.belbemex.core.models.components.MultiLineTextBoxModel;
import com.belbemex.core.models.components.MultiSelectListComponentModel;
import com.belbemex.core.models.components.RadioButtonModel;
import com.belbemex.core.models.components.SingleLineTextBoxModel;
import com.belbemex.core.models.components.SingleSelectListComponentModel;
import com.belbemex.core.models.components.SliderModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public abstract class ReadOnlyProperties {
    private static final HashMap<Class<?>, HashSet<String>> rwPools;

    static {
        rwPools = new HashMap<>();

        register(DatePickerModel.class, "HContentAlignment", "IsComponentReadOnly");
        register(SingleLineTextBoxModel.class, "IsComponentReadOnly");
        register(MultiLineTextBoxModel.class, "IsComponentReadOnly");
        register(SingleSelectListComponentModel.class, "IsComponentReadOnly");
        register(MultiSelectListComponentModel.class, "IsComponentReadOnly");
        register(CheckboxListComponentModel.class, "IsComponentReadOnly");
        register(RadioButtonModel.class, "IsComponentReadOnly");
        register(SliderModel.class, "IsComponentReadOnly");
    }

    /**
     * Matching is by exact class key, so a subclass of a registered model is not found.
     * Unregistered classes return false; isReadOnly(DatePickerModel.class, "HContentAlignment")
     * returns true.
     */
    public static boolean isReadOnly(Class<?> cls, String propertyName) {
        HashSet<String> rw = rwPools.get(cls);

        if (rw == null) {
            return false;
        }

        return rw.contains(propertyName);
    }

    /**
     * A second registration of the same class replaces its earlier set instead of merging with it.
     */
    private static void register(Class<?> cls, String ...rw) {
        HashSet<String> set = new HashSet<String>();
        set.addAll(Arrays.asList(rw));

        rwPools.put(cls, set);
    }
}

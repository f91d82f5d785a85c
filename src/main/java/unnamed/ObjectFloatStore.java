/*
 * Stores float arrays per owner object and property name in a two-level HashMap. setValue grows an
 * array as needed, and getValue returns NaN for a missing owner, a missing property, a null array
 * or an index past the array's end.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public class ObjectFloatStore {
    /**
     * Owners are matched by equals and hashCode; the inner map holds one array per property name.
     */
    HashMap<Object, HashMap<String, float[]>> values = new HashMap<>();

    /**
     * arrayIndex must be non-negative; a negative index passes the length check and throws on
     * array access.
     */
    public float getValue(Object owner, String propertyName, int arrayIndex) {
        if (!values.containsKey(owner)) {
            return Float.NaN;
        } else {
            HashMap<String, float[]> value = values.get(owner);
            if (value != null && value.containsKey(propertyName)) {
                float[] localValue = value.get(propertyName);
                float returnValue;
                if (localValue == null) {
                    returnValue = Float.NaN;
                } else if (localValue.length > arrayIndex) {
                    returnValue = localValue[arrayIndex];
                } else {
                    returnValue = Float.NaN;
                }
                return returnValue;
            } else {
                return Float.NaN;
            }
        }
    }

    /**
     * A new array is sized arrayIndex + 1, so slots before the index read back as 0 rather than
     * NaN; setValue(o, "x", 2, 5f) stores [0, 0, 5].
     */
    public void setValue(Object owner, String propertyName, int arrayIndex, float value) {
        if (!this.values.containsKey(owner)) {
            HashMap ownerValues = new HashMap();
            float[] array = new float[arrayIndex + 1];
            array[arrayIndex] = value;
            ownerValues.put(propertyName, array);
            this.values.put(owner, ownerValues);
        } else {
            HashMap ownerValues = this.values.get(owner);
            // A null inner map is replaced, and it is stored back through the new-property branch
            // below.
            if (ownerValues == null) {
                ownerValues = new HashMap();
            }

            if (!ownerValues.containsKey(propertyName)) {
                float[] array = new float[arrayIndex + 1];
                array[arrayIndex] = value;
                ownerValues.put(propertyName, array);
                this.values.put(owner, ownerValues);
            } else {
                float[] array = (float[]) ownerValues.get(propertyName);
                if (array == null) {
                    array = new float[0];
                }

                if (array.length <= arrayIndex) {
                    // Arrays.copyOf pads with zeros, so a length-1 array written at index 3
                    // becomes length 4.
                    array = Arrays.copyOf(array, arrayIndex + 1);
                }

                array[arrayIndex] = value;
                // The array is put back because copyOf may have produced a new array.
                ownerValues.put(propertyName, array);
            }
        }
    }
}

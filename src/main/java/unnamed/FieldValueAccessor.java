/*
 * Writes and reads one reflected field using string input. accept tries the int, long, float,
 * double, boolean, Date and String parsers in that order, matching primitive or boxed types. When
 * none applies, or the parser gives null, it parses the value as JSON with the field's generic
 * type, then with its raw type, and throws if both give null. invoke returns the field's current
 * value.
 */
package unnamed;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Date;

class FieldValueAccessor implements PropertySetter, MethodInvoker {

    private Field field;

    FieldValueAccessor(Field field){
        this.field = field;
        // Allows private fields to be read and written.
        this.field.setAccessible(true);
    }


    @Override
    public void accept(Object object, String value) throws Exception {
        Class<?> fieldClass = field.getType();

        Object result = null;

        if(int.class.isAssignableFrom(fieldClass)
           || Integer.class.isAssignableFrom(fieldClass)) {
            // Number parse failures throw out of accept and never reach the JSON fallback.
            result = Integer.parseInt(value);

        }else if(long.class.isAssignableFrom(fieldClass)
                 || Long.class.isAssignableFrom(fieldClass)){
            result = Long.parseLong(value);

        }else if(float.class.isAssignableFrom(fieldClass)
                 || Float.class.isAssignableFrom(fieldClass)) {
            result = Float.parseFloat(value);

        }else if(double.class.isAssignableFrom(fieldClass)
                 || Double.class.isAssignableFrom(fieldClass)) {
            result = Double.parseDouble(value);

        }else if(boolean.class.isAssignableFrom(fieldClass)
                 || Boolean.class.isAssignableFrom(fieldClass)){
            result = ValueParser.parseBoolean(value);

        }else if(Date.class.isAssignableFrom(fieldClass)){
            result = DateUtils.parseDate(value);
        }else if(String.class.isAssignableFrom(fieldClass)){
            result = value;
        }

        // A null result covers two cases: no matching type, and a Date or boolean parser that
        // returned null.
        if(result != null){
            field.set(object, result);
        }else {
            result = parseValue(value);
            if(result == null) {
                // fall back to the raw field type
                result = JsonUtils.fromJson(value, field.getType());
            }
            if(result == null){
                throw new Exception("field cannot be assigned:"+object.getClass().getSimpleName()+"::"+field.getName()+", "+value);
            }

            field.set(object, result);
        }
    }

    /**
     * Uses the generic type so parameterised fields such as lists keep their element type. Any
     * failure gives null.
     */
    private Object parseValue(String value){
        Object result = null;

        try {
            Type fieldType = field.getGenericType();
            JavaType javaType = TypeFactory.defaultInstance().constructType(fieldType);
            result = JsonUtils.readValue(value, javaType);
        }catch (Exception e){
        }

        return result;
    }

    @Override
    public Object invoke(Object target) throws IllegalAccessException {
        // Reads the field's current value from target.
        return field.get(target);
    }
}

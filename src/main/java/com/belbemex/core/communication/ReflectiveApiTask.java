/*
 * Builds the parameter map by reflection from a task's @QueryParam fields and passes it to the
 * subclass's call.
 */
package com.belbemex.core.communication;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;

import lombok.SneakyThrows;

public abstract class ReflectiveApiTask<Result> extends ApiTask<Result> {

    /**
     * SneakyThrows lets the reflective access and encoding exceptions escape unchecked.
     */
    @SneakyThrows
    private HashMap<String, String> getParameterByReflection(){
        HashMap<String, String> map = new HashMap<>();
        // getDeclaredFields covers only the concrete class, so annotated fields inherited from a
        // superclass are skipped; map order is not defined.
        for (Field f : getClass().getDeclaredFields()) {
            QueryParam qp = f.getAnnotation(QueryParam.class);
            if (qp != null) {
                String name = qp.value();
                if (name.length() <= 0) {
                    name = f.getName();
                }
                f.setAccessible(true);
                // Concatenation turns a null field into "null", which is then URL-encoded as
                // UTF-8.
                String value = "" + f.get(this);
                value = URLEncoder.encode(value, "utf-8");
                map.put(name, value);
            }
        }
        return map;
    }

    @Override
    protected Result onApiCall(ApiControl<Result> control, CommsBroker broker) {
        HashMap<String, String> params = getParameterByReflection();
        return call(broker, params, control);
    }

    protected abstract Result call(CommsBroker broker, HashMap<String, String> params, ApiControl<Result> control);
}

/*
 * Configures one shared Jackson mapper and wraps it in static helpers that turn objects and string
 * maps into JSON text and back. Dates are written with DateUtils' ISO format and read through
 * DateUtils.parseDate, unknown JSON properties are ignored, and bean properties are written in
 * alphabetical order. Every reader funnels into readValue, which returns null both for null input
 * and for any parse failure, while the writers return an empty string when serialization fails.
 * fromMap chains the two sides, writing a map out as JSON and reading it back as the requested
 * type.
 */
package com.belbemex.core.helpers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.belbemex.core.configuration.CoreApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
    /**
     * Every date value's text is trimmed and handed to DateUtils.parseDate, and dates are written
     * as formatted strings rather than numeric timestamps because the serializer's timestamp flag
     * is false.
     */
    private static final SimpleModule dateModule = new SimpleModule()
            .addDeserializer(Date.class, new DateDeserializers.DateDeserializer() {
                @Override
                protected Date _parseDate(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
                    return DateUtils.parseDate(jsonParser.getText().trim());
                }
            })
            .addSerializer(Date.class, new DateSerializer(false, DateUtils.getIsoFormat()));
    /**
     * The static block at the end adds a problem handler to this mapper, which works because field
     * initializers run before that block in textual order.
     */
    public static final ObjectMapper mapper = new ObjectMapper()
            .registerModule(new KotlinModule.Builder().build())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .registerModule(dateModule);

    /**
     * Returns null for a null map and an empty string for an empty map without calling Jackson; a
     * serialization failure is printed and also yields an empty string.
     */
    public static String toPrettyJson(Map<String, String> map){
        if (map == null)
        return null;

        ObjectWriter objectWriter = mapper.writer().withDefaultPrettyPrinter();
        String json = "";
        if (!map.isEmpty()){
            try{
                json =objectWriter.writeValueAsString(map);
            }catch (JsonProcessingException je) {
                je.printStackTrace();
            }
        }
        return json;
    }

    public static String toJson(Object object) {
        return toJsonFormatted(object, false);
    }

    /**
     * Null input gives null, while a failed write is printed and gives an empty string, so callers
     * see different results for the two cases.
     */
    public static String toJsonFormatted(Object object, boolean formatted) {
        if (object == null) return null;

        ObjectWriter objectWriter = mapper.writer();

        if(formatted)
            objectWriter = objectWriter.withDefaultPrettyPrinter();

        String json = "";
        try {
            json = objectWriter.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Building ArrayList of clazz as a full type makes Jackson create clazz elements rather than
     * generic maps; a JSON array of two objects read with clazz Foo yields a list of two Foo.
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz);
        return readValue(json, type);
    }
    public static HashMap<String,String> fromJsonMap(String json) {
        return fromJson(json, HashMap.class);
    }

    /**
     * Null JSON gives null, and so does any IOException, which covers malformed text and type
     * mismatches and is logged first; a null result therefore cannot tell a failure from a literal
     * JSON null.
     */
    public static <T> T readValue(String json, JavaType type) {
        if (json == null) return null;
        T result = null;
        try {
            result = mapper.readerFor(type).readValue(json);
        } catch (IOException e) {
            LogUtil.logException(JsonUtils.class, e);
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        JavaType type = TypeFactory.defaultInstance().constructType(clazz);
        return readValue(json, type);
    }

    /**
     * Goes through JSON text so the mapper's property and date rules apply; an empty map is read
     * as an empty JSON object.
     */
    public static <T> T fromMap(Map<String, String> map, Class<T> clazz) {
        if (map == null || clazz == null)
            return null;

        return fromJson(map.isEmpty() ? "{}" : toPrettyJson(map), clazz);
    }

    // When debugging is forced, unknown JSON properties are logged and skipped instead of silently ignored
    static {
        // Read once when the class loads, so turning force-debug on later does not add the
        // handler.
        CoreApplication config = CoreApplication.getInstance();
        if (config != null && config.isForceDebug()) {
            mapper.addHandler(new DeserializationProblemHandler() {
                @Override
                public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser p,
                                                     JsonDeserializer<?> deserializer, Object beanOrClass,
                                                     String propertyName) {
                    // Returning true tells Jackson the property is handled, so the handler must
                    // consume its value: nested objects and arrays are skipped whole, while a
                    // scalar is the current token and only its text is read for the log.
                    if (p.isExpectedStartArrayToken() || p.isExpectedStartObjectToken()) {
                        try {
                            p.skipChildren();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LogUtil.warn(JsonUtils.class, "Unknown object found: " +
                                (beanOrClass != null ? beanOrClass.getClass().getSimpleName() : "") + "." +
                                propertyName);
                    } else {
                        String value;
                        try {
                            value = p.getText();
                        } catch (IOException e) {
                            // A placeholder is logged in place of a value whose text cannot be
                            // read.
                            value = "__" + JsonUtils.class.getSimpleName() + " connect read json value__";
                        }
                        LogUtil.warn(JsonUtils.class, "Unknown property found: " +
                                (beanOrClass != null ? beanOrClass.getClass().getSimpleName() : "") + "." +
                                propertyName + "=" + value);
                    }
                    return true;
                }
            });
        }
    }
}

/*
 * Holds one row of letters data: a document id plus named values, each typed by its column. Types
 * must be registered first, through addDataType or setDataTypes, because addDataValue looks up the
 * name's type to decide whether to keep the text, parse a Double or parse a Date. getDisplayValue
 * then turns the stored object back into text.
 */
package com.belbemex.core.models.components.letterscomponent;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ValueParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ColumnDataType;

public class Row {

    private String documentId;
    /**
     * Both maps start empty, but setDataValues can swap dataValues for the caller's map or for
     * null.
     */
    private HashMap<String, Object> dataValues = new HashMap<>();
    private HashMap<String, ColumnDataType> dataTypes = new HashMap<>();

    /**
     * The label is converted through ColumnDataType.fromLabel. Adding a name again replaces its earlier
     * type.
     */
    public void addDataType(String name, String value) {
        if (dataTypes == null) dataTypes = new HashMap<String, ColumnDataType>();
        dataTypes.put(name, ColumnDataType.fromLabel(value));
    }

    public void addDataValue(String name, String value) {
        if (dataValues == null) dataValues = new HashMap<String, Object>();
        // A name with no registered type yields null, and switching on null throws
        // NullPointerException, so register the type before adding the value.
        ColumnDataType dataType = getDataType(name);
        switch (dataType){
            case STRING:{
                dataValues.put(name,value);
                break;
            }
            case NUMBER:{
                // Whatever parseDoubleOrNull returns is stored, so text that fails to parse can
                // leave a null entry under the name.
                Double number = ValueParser.parseDoubleOrNull(value);
                dataValues.put(name,number);
                break;
            }
            case DATE:{
                Date date = DateUtils.parseDate(value);
                dataValues.put(name,date);
                break;
            }
        }
    }

    /**
     * No null check is needed: dataTypes is only ever assigned a new map, at declaration, in
     * addDataType and in setDataTypes.
     */
    public ColumnDataType getDataType(String key) {
        return dataTypes.get(key);
    }

    public Object getDataValue(String key) {
        if (dataValues != null && key != null) return dataValues.get(key);
        return null;
    }

    public HashMap<String, Object> getDataValues() {
        return dataValues;
    }

    public String getDisplayValue(String name) {
        if (name == null) return null;
        Object value = dataValues.get(name);
        if (value != null) {
            // Strings come back as stored and Doubles through toString, so a Double 3.0 shows as
            // 3.0. Dates are formatted as dd MMM yyyy HH:mm, and any other object, such as one put
            // in through setDataValues, also uses toString.
            if (value instanceof String)
                return (String) value;
            else if (value instanceof Double) {
                return value.toString();
            } else if (value instanceof Date)
                return DateUtils.formatDate((Date) value, "dd MMM yyyy HH:mm");
            else
                return value.toString();
        }
        return null;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDataTypes(HashMap<String, String> dataTypes) {
        // Starts a new map on every call, so types from earlier calls are dropped and a null
        // argument leaves it empty; each label is converted through addDataType.
        this.dataTypes = new HashMap<String, ColumnDataType>();
        if (dataTypes != null) {
            for (Map.Entry<String, String> entry : dataTypes.entrySet()) {
                addDataType(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setDataValues(HashMap<String, Object> dataValues) {
        // Keeps the caller's map itself, so later changes on either side are shared, and values
        // given here skip the type-based parsing of addDataValue.
        this.dataValues = dataValues;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }


}

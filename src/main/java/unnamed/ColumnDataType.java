/*
 * Maps column type labels to enum constants through a static lookup built from each constant's
 * label, and toString gives the label back.
 */
package unnamed;

import java.util.HashMap;

public enum ColumnDataType {
    STRING("string"), NUMBER("numeric"), DATE("date");

    private static HashMap<String, ColumnDataType> lookup= new HashMap<>();

    static {
        ColumnDataType[] types= values();
        for (ColumnDataType type : types) {
            lookup.put(type.label, type);
        }
    }

    public String label;
    ColumnDataType(String label){
        this.label = label;
    }

    public static ColumnDataType fromLabel(String label){
        // Input is lowercased before lookup, so "Numeric" gives NUMBER. Unknown labels fall back
        // to STRING, and a null label throws.
        ColumnDataType type= lookup.get(label.toLowerCase());
        if (type == null) {
            type= STRING;
        }
        return type;
    }

    public String toString(){
        return label;
    }
}

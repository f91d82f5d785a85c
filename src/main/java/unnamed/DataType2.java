package unnamed;

import java.util.HashMap;

public enum DataType2 {
    /**
     * STRING also serves as the fallback for unknown labels.
     */
    STRING("string"), NUMBER("numeric"), DATE("date");

    private static HashMap<String, DataType2> lookup= new HashMap<>();

    static {
        DataType2[] types= values();
        for (DataType2 type : types) {
            lookup.put(type.label, type);
        }
    }

    public String label;
    DataType2(String label){
        this.label = label;
    }

    public static DataType2 fromLabel(String label){
        // Labels are stored lowercase, so lookup ignores case. Unknown labels give STRING, and the
        // label must not be null.
        DataType2 type= lookup.get(label.toLowerCase());
        if (type == null) {
            type= STRING;
        }
        return type;
    }

    public String toString(){
        return label;
    }
}

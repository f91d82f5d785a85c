/*
 * Process-wide, single-use store for string data by key: addData puts data into one shared
 * instance, and getData returns it once and then removes it, so a second read of the same key
 * yields null.
 */
package com.belbemex.core.models.packing;

import java.util.HashMap;

@Deprecated
public class ImageDataHolder {
    private HashMap<String, String> map = new HashMap<>();

    private ImageDataHolder() {
    }

    public static ImageDataHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null key is ignored; putting a key again replaces the earlier data.
     */
    public void addData(String key, String data) {
        if (key != null) {
            map.put(key, data);
        }
    }

    public String getData(String key) {

        if (key != null) {
            String data = map.get(key);
            map.remove(key);
            return data;
        }
        return null;
    }

    private static class SingletonHolder {

        static final ImageDataHolder INSTANCE = new ImageDataHolder();
    }

}

/*
 * Keeps encoded image data strings in a process-wide LRU memory cache keyed by their SHA-256 hash,
 * and also stores them in PersistenceDatabase. In their place it hands out keys made of "file_"
 * plus that hash. replaceImageData rewrites a data string so that each escaped ImageData value is
 * stored this way and replaced by its key. getFromMemoryCache and openFileDbImage strip the
 * five-character prefix to read a value back from memory or from the database.
 */
package com.belbemex.core.helpers.ui;

import android.util.LruCache;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.ImageDataFileDBIndex;
import com.belbemex.core.security.CryptoManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PersistenceDatabase;

/**
 * Management of images, separating files to in-memory reference cache and Database-backed storage
 */

public class ImageCache {
    private static LruCache<String, String> memoryCache = new LruCache<String, String>((int) (1024*1024*10)){
        @Override
        protected int sizeOf(String key, String value) {
            // Estimated bytes for one cached string, two per character plus fixed overhead,
            // counted against a 10 MiB budget: a 1000-character value counts 8+21+2000+16 = 2045.
            int itemSize = 8+ //reference
                    21+//header
                    value.length()*2+//characters
                    16;//string object
            return itemSize;
        }
    };
    public static void clearMemoryCache(){
        memoryCache.evictAll();
    }
    static FileInputStream openFileDbImage(String imageDataKey) throws IOException{
        String filePath = imageDataKey.substring(5);//cut file_ off
        FileInputStream stream;
        PersistenceDatabase file = PersistenceDatabase.getInstance(CoreApplication.getCurrentActivity());
        stream = file.openInputStream(new ImageDataFileDBIndex(filePath));
        LogUtil.debug(ImageCache.class,"File DB image cache used");
        return stream;
    }

    public static String toFileKey(String sha256Hash){
        return "file_"+sha256Hash;
    }

    //string-based image loading
    public static String getFromMemoryCache(String imageKey) {
        // Keys without the prefix return null, and a cache miss also returns null without
        // consulting the database.
        if(!imageKey.startsWith("file_")){
            return null;
        }
        String filePath = imageKey.substring(5);//cut file_ off
        String imageData = memoryCache.get(filePath);
        if(imageData != null ){
            //memory cached
            int cacheSize = memoryCache.size()/1024;//in KB
            LogUtil.debug(ImageCache.class, "memory image cache used, used memory size (KB):"+cacheSize);
            return imageData;
        }
        return null;
    }
    static boolean isFileKey(String string){
        return string.startsWith("file_");
    }
    /**
     * Matches a property whose name ends in ImageData inside backslash-escaped JSON text. Group 1
     * runs from the name to the opening escaped quote, group 2 is the value up to the next escaped
     * quote, and group 3 is that closing quote.
     */
    private static final Pattern imagePattern = Pattern.compile("((?:\\\\)+\"[\\w]*ImageData(?:\\\\)+\":(?:\\\\)+\")(.+?)((?:\\\\)+\")");
    public static String replaceImageData(PersistenceDatabase realPersistenceDatabase, String data){
        Matcher matcher = imagePattern.matcher(data);
        StringBuffer groupCel = new StringBuffer();
        while(matcher.find()){
            String encoded = matcher.group(2);
            // Equal image data hashes to the same key, so duplicates share one cache and database
            // entry.
            String hash256 = CryptoManager.instance.sha256Hash(encoded);
            String encodedKey = storeImageData(realPersistenceDatabase, encoded,hash256);
            matcher.appendReplacement(groupCel, "$1"+encodedKey+"$3");
        }
        matcher.appendTail(groupCel);
        return groupCel.toString();
    }

    public static String storeImageData(PersistenceDatabase realPersistenceDatabase, String encodedData, String imageKey) {
        memoryCache.put(imageKey, encodedData);//put into the cache here
        realPersistenceDatabase.storeFile(new ImageDataFileDBIndex(imageKey), encodedData, String.class, false);
        return toFileKey(imageKey);
    }
}

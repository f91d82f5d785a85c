// Stand-in for SoLoader (com.facebook.soloader:soloader): on the JVM there are no packaged .so files to
// unpack, so initialising only records that it happened.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static synchronized void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }
}

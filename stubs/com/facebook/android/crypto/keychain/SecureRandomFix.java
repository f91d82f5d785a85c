// Stand-in for Conceal (com.facebook.conceal:conceal): its native library can't load on the JVM.
package com.facebook.android.crypto.keychain;

import java.security.SecureRandom;

/** Conceal's work-around for old Android random generators; the JVM's SecureRandom needs none. */
public class SecureRandomFix {
    public static SecureRandom createLocalSecureRandom() {
        return new SecureRandom();
    }
}

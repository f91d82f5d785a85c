// Stand-in for Conceal (com.facebook.conceal:conceal): its native library can't load on the JVM.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

/** The native part of Conceal; here the JVM's own javax.crypto does the work, so loading always succeeds. */
public interface NativeCryptoLibrary {
    void ensureCryptoLoaded() throws CryptoInitializationException;
}

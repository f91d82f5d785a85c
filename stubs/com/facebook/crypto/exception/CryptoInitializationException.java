// Stand-in for Conceal (com.facebook.conceal:conceal): its native library can't load on the JVM.
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for Conceal (com.facebook.conceal:conceal): its native library can't load on the JVM.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.NativeCryptoLibrary;

/** Conceal's entry point: hands out Crypto objects over the given key chain. */
public class AndroidConceal {
    private static AndroidConceal instance;

    public final NativeCryptoLibrary nativeLibrary = () -> { };

    public static synchronized AndroidConceal get() {
        if (instance == null) {
            instance = new AndroidConceal();
        }
        return instance;
    }

    public Crypto createDefaultCrypto(KeyChain keyChain) {
        return new Crypto(keyChain, nativeLibrary, CryptoConfig.KEY_256);
    }
}

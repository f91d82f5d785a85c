// Stand-in for Conceal (com.facebook.conceal:conceal): its native library can't load on the JVM.
// Same scheme with javax.crypto: AES-GCM under the key chain's cipher key, a fresh IV per message,
// and the header plus the entity's bytes authenticated as associated data.
// Layout: version (1 byte), cipher id (1 byte), IV, ciphertext, tag.
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.NativeCryptoLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final byte VERSION = 1;

    private final KeyChain keyChain;
    private final NativeCryptoLibrary nativeLibrary;
    private final CryptoConfig config;

    public Crypto(KeyChain keyChain, NativeCryptoLibrary nativeLibrary, CryptoConfig config) {
        this.keyChain = keyChain;
        this.nativeLibrary = nativeLibrary;
        this.config = config;
    }

    public byte[] encrypt(byte[] plainText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        nativeLibrary.ensureCryptoLoaded();
        byte[] iv = keyChain.getNewIV();
        byte[] header = {VERSION, config.cipherId};
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, header, entity);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(iv);
        try {
            out.write(cipher.doFinal(plainText));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    public byte[] decrypt(byte[] cipherText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        InputStream in = getCipherInputStream(new ByteArrayInputStream(cipherText), entity);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Reads and checks the whole message before handing back its clear text, so nothing
     * unauthenticated is ever returned; a wrong key, entity or a changed byte gives an IOException.
     */
    public InputStream getCipherInputStream(InputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        nativeLibrary.ensureCryptoLoaded();
        DataInputStream in = new DataInputStream(cipherStream);
        byte[] header = new byte[2];
        in.readFully(header);
        if (header[0] != VERSION || header[1] != config.cipherId) {
            throw new IOException("Unexpected crypto header " + header[0] + "/" + header[1]);
        }
        byte[] iv = new byte[config.ivLength];
        in.readFully(iv);
        // Unlike Conceal, whose cipher stream decrypts as it is read and checks the tag only when
        // the end is reached, this stub holds the whole body in memory first.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, iv, header, entity);
        try {
            return new ByteArrayInputStream(cipher.doFinal(body.toByteArray()));
        } catch (GeneralSecurityException e) {
            throw new IOException("Authentication failed", e);
        }
    }

    private Cipher cipher(int mode, byte[] iv, byte[] header, Entity entity) throws KeyChainException, IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
                    new GCMParameterSpec(config.tagLength * 8, iv));
            cipher.updateAAD(header);
            cipher.updateAAD(entity.getBytes());
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}

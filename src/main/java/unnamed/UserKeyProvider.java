/*
 * Binds one user id to the shared CryptoManager instance: encrypt seals a byte array, and decrypt
 * wraps an encrypted stream in one that reads clear data, both under that id.
 */
package unnamed;

import com.belbemex.core.security.CryptoManager;
import com.belbemex.core.security.UserId;

import java.io.IOException;
import java.io.InputStream;

/**
 * Encrypts a database's files under one user's key, which CryptoManager holds from that user's
 * sign-in on.
 */
public class UserKeyProvider {
    private final UserId userId;

    public UserKeyProvider(UserId userId) {
        this.userId = userId;
    }

    byte[] encrypt(byte[] clearData) throws IOException {
        try {
            return CryptoManager.instance.encrypt(userId, clearData);
        } catch (Exception e) {
            // Any failure, checked or not, leaves as an IOException that keeps the original as its
            // cause.
            throw new IOException(e);
        }
    }

    InputStream decrypt(InputStream encrypted) throws IOException {
        try {
            return CryptoManager.instance.decryptStream(userId, encrypted);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}

/*
 * Keeps a table of Conceal key chains per user and routes all encryption, decryption and hashing
 * through it. Keys come either from the system account (registerSystemUser) or from scrypt of a
 * password (registerKey). encrypt, decrypt and decryptStream throw IllegalStateException until one
 * of these has run for that UserId. A random scrypt salt and a random UUID entity are created on
 * first use and kept in default shared preferences, so hashes and ciphertexts depend on these
 * stored values.
 */
package com.belbemex.core.security

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Base64
import com.facebook.crypto.CryptoConfig
import com.facebook.crypto.Entity
import com.facebook.crypto.exception.CryptoInitializationException
import com.facebook.crypto.keychain.KeyChain
import com.lambdaworks.crypto.SCrypt
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.helpers.LogUtil
import com.facebook.android.crypto.keychain.AndroidConceal
import com.facebook.android.crypto.keychain.SecureRandomFix
import unnamed.getOrPutString
import java.io.IOException
import java.io.InputStream
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import com.facebook.crypto.Crypto

/**
 * Handles encryption and hashing
 */
object CryptoManager {
    @JvmField
    val instance = this

    /**
     * UserId equality goes by its ID, so a later registration for an equal UserId replaces the
     * earlier key chain.
     */
    private val keyChains = HashMap<UserId, KeyChain>()

    /**
     * Starts as 32 random bytes stored as Base64 text. scrypt uses the UTF-8 bytes of that text as
     * the salt, not the decoded bytes.
     */
    private val salt: ByteArray by lazy {
        val key = "sc_s"
        val preferences = CryptoManager.preferences
        val defaultSalt = run {
            val salt = ByteArray(0x20)
            SecureRandomFix.createLocalSecureRandom().nextBytes(salt)
            Base64.encodeToString(salt, Base64.DEFAULT)
        }
        toUtf8Bytes(preferences.getOrPutString(key, defaultSalt))
    }

    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext())
    }

    /**
     * N is the log2 of the scrypt cost: the default 16 gives 65,536. The parallelism p is fixed at
     * 1.
     */
    private fun scrypt(message: ByteArray, N: Int = 16, r: Int = 8, dkLen: Int = CryptoConfig.KEY_256.keyLength)
            : ByteArray {
        val salt = salt

        val key = SCrypt.scrypt(
                message,
                salt,
                1 shl N, // convert power of 2 to number
                r,
                1,
                dkLen
        )
        return key
    }

    /**
     * Conceal binds each ciphertext to this entity, so data written under one entity value does
     * not decrypt under another.
     */
    private val entity: Entity by lazy {
        val key = "sc_e"
        val preferences = CryptoManager.preferences

        val defaultEntity = run {
            UUID.randomUUID().toString()
        }

        Entity.create(preferences.getOrPutString(key, defaultEntity))
    }

    /**
     * Encodes string to bytes in UTF-8 encoding
     */
    private fun toUtf8Bytes(str: CharSequence): ByteArray {

        // Encodes straight from the CharSequence and copies only up to the buffer's limit, because
        // the backing array can be larger.
        val utf8 = Charsets.UTF_8.encode(CharBuffer.wrap(str))
        val bytes = ByteArray(utf8.limit())
        utf8.get(bytes)

        return bytes
    }

    @Synchronized
    fun decrypt(userId: UserId, encrypted: CharSequence): String {
        // The input is Base64 without line breaks, as encrypt produces.
        val inputData = Base64.decode(toUtf8Bytes(encrypted), Base64.NO_WRAP)

        val keyChain = keyChains[userId] ?: throw IllegalStateException("user is not registered")

        // Each call builds a new Crypto over the user's key chain.
        val crypto = AndroidConceal.get().createDefaultCrypto(keyChain)
        val output = crypto.decrypt(inputData, entity)

        return String(output, Charset.defaultCharset())
    }

    @Synchronized
    @Throws(CryptoInitializationException::class)
    fun encrypt(userId: UserId, clearText: CharSequence): String {
        // Text becomes UTF-8, then ciphertext, then Base64 without line breaks; decrypt reverses
        // these steps.
        val outputData = encrypt(userId, toUtf8Bytes(clearText))
        return Base64.encodeToString(outputData, Base64.NO_WRAP)
    }

    @Synchronized
    @Throws(CryptoInitializationException::class)
    fun encrypt(userId: UserId, clearText: ByteArray): ByteArray {
        val keyChain = keyChains[userId] ?: throw IllegalStateException("user is not registered")

        val crypto = AndroidConceal.get().createDefaultCrypto(keyChain)

        return crypto.encrypt(clearText, entity)
    }

    @Synchronized
    @Throws(CryptoInitializationException::class, IOException::class)
    fun decryptStream(userId: UserId, inputStream: InputStream): InputStream {
        val keyChain = keyChains[userId] ?: throw IllegalStateException("user is not registered")

        val config = CryptoConfig.KEY_256
        // Unlike the byte methods, this decrypts nothing up front: reading the returned stream
        // decrypts the input as it goes.
        val streamCipher = Crypto(
                keyChain,
                AndroidConceal.get().nativeLibrary,
                config
        )

        return streamCipher.getCipherInputStream(inputStream, entity)
    }

    /**
     * Calculates hashed password for system account login
     */
    fun hashPassword(rawPassword: CharSequence): String {
        var bytes = toUtf8Bytes(rawPassword)
        // Two scrypt passes, each with cost 1 shl 15 = 32,768, r = 8 and 256 output bytes, so the
        // Base64 result is 344 characters long.
        bytes = scrypt(bytes, 15, 8, 256)
        bytes = scrypt(bytes, 15, 8, 256)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Calculates hashed login name used as system account name
     */
    fun hashLoginName(userLoginName: CharSequence): String {
        var bytes = toUtf8Bytes(userLoginName)
        // Cost 1 shl 14 = 16,384, r = 2 and 12 output bytes give 16 URL-safe Base64 characters
        // with no padding.
        bytes = scrypt(bytes, 14, 2, 12)
        return Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.URL_SAFE)
    }

    /**
     * Registers the account-backed key chain of the system user
     */
    fun registerSystemUser(userId: AuthSession.SystemUserId) {
        // Replaces any key chain already registered for the system user.
        keyChains.put(userId, AccountKeyChain(CoreApplication.getAppContext(), userId.account))
    }

    /**
     * Derives a key from the given key string and registers it for the user.
     */
    fun registerKey(userId: UserId, key: CharSequence) {
        val config = CryptoConfig.KEY_256
        // The same password with the same stored salt yields the same key, so data encrypted in
        // one session can be decrypted after setSession runs again with that password.
        keyChains.put(userId, FixedKeyChain(scrypt(toUtf8Bytes(key), 16, 8, config.keyLength)))
    }

    /**
     * Digest string using SHA-256 hash. Encode as UTF-8 before calculating the hash
     */
    fun sha256Hash(s: CharSequence): String {
        var bytes = toUtf8Bytes(s)
        try {
            val sha = MessageDigest.getInstance("SHA-256")
            sha.update(bytes)
            bytes = sha.digest()
        } catch (ex: NoSuchAlgorithmException) {
            LogUtil.logException(this, ex)
            // scrypt with cost 1 shl 10 = 1,024 and r = 2 gives 24 bytes instead of SHA-256's 32;
            // both results are encoded URL-safe and unwrapped.
            bytes = scrypt(bytes, 10, 2, 24)
        }

        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
    }
}

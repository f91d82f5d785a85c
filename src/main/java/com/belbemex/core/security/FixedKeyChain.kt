package com.belbemex.core.security

import com.facebook.crypto.CryptoConfig
import com.facebook.crypto.keychain.KeyChain
import com.facebook.android.crypto.keychain.SecureRandomFix
import java.security.SecureRandom

/**
 * Provide encryption keys for using CryptoManager (Facebook Crypto)
 * This class stores the cipher key in memory. It does not create any keys.
 */
internal class FixedKeyChain(cipherKey: ByteArray) : KeyChain {

    private val config = CryptoConfig.KEY_256
    private val cipherKey: ByteArray
    private val random: SecureRandom

    init {
        this.random = SecureRandomFix.createLocalSecureRandom()
        this.cipherKey = cipherKey
    }

    private fun randomBytes(size: Int): ByteArray {
        val iv = ByteArray(size)
        random.nextBytes(iv)
        return iv
    }

    @Synchronized override fun destroyKeys() {
        // do not destroy keys, the cipherKey is hashed password
    }

    @Synchronized override fun getCipherKey(): ByteArray {
        return cipherKey
    }

    override fun getMacKey(): ByteArray {
        throw NotImplementedError("not supported")
    }

    /**
     * Each call makes a new random IV of config.ivLength bytes.
     */
    override fun getNewIV(): ByteArray {
        return randomBytes(config.ivLength)
    }
}

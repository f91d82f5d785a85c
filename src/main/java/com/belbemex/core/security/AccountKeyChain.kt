/*
 * Supplies Conceal with a cipher key that is generated with SecureRandom and kept, Base64-encoded,
 * as the password of an Android account. On its first call, getCipherKey reads that password
 * through readPassword, or creates and stores a new key when there is none, then caches the bytes.
 * destroyKeys wipes the cache, clears the flags and removes the account. getNewIV draws a fresh IV
 * from the same random source on every call.
 */
package com.belbemex.core.security

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.content.Context
import android.os.Handler
import android.util.Base64
import com.facebook.crypto.CryptoConfig
import com.facebook.crypto.keychain.KeyChain
import com.belbemex.core.helpers.LogUtil
import com.facebook.android.crypto.keychain.SecureRandomFix
import java.security.SecureRandom
import java.util.Arrays

/**
 * Provide encryption keys for using CryptoManager (Facebook Crypto)
 * This class generates the cipher key using SecureRandom and stores it in the system Account store.
 */
internal class AccountKeyChain(context: Context, cipherAccount: Account) : KeyChain {

    companion object {
        private fun onAccountRemoved(future: AccountManagerFuture<Boolean>) {
        }
    }

    /**
     * KEY_256 sets both the key length that getCipherKey asks for and the IV length that getNewIV
     * produces.
     */
    private val config = CryptoConfig.KEY_256
    private val account: Account = cipherAccount

    private val accountManager: AccountManager
    private val random: SecureRandom
    private var cipherKey: ByteArray? = null
    private var macKey: ByteArray? = null
    /**
     * Set once cipherKey holds the account's key, so the account store is read only once per load;
     * destroyKeys resets it.
     */
    private var cipherKeyLoaded = false
    private var macKeyLoaded = false

    init {
        this.accountManager = AccountManager.get(context)!!
        this.random = SecureRandomFix.createLocalSecureRandom()
    }

    /**
     * A null input returns null rather than an empty array.
     */
    private fun decodeBase64(str: String?): ByteArray? {
        return if (str == null) {
            null
        } else {
            Base64.decode(str, Base64.DEFAULT)
        }
    }

    private fun encodeBase64(key: ByteArray?): String? {
        return if (key == null) {
            null
        } else {
            Base64.encodeToString(key, Base64.DEFAULT)
        }
    }

    /*
     * Create a random key and store it as the account password.
     */
    private fun createAndStoreKey(account: Account, size: Int): ByteArray {
        // The key is stored Base64 as the password of a new account, or of the existing account if
        // it is already there. If storing throws, the error is logged and rethrown.
        val key = ByteArray(size)
        random.nextBytes(key)

        val data = encodeBase64(key)
        try {
            if (!accountManager.addAccountExplicitly(account, data, null)) {
                accountManager.setPassword(account, data)
            }
        } catch (ex: Exception) {
            LogUtil.logException(this, ex)
            throw ex
        }

        // Returns the raw key bytes, not the Base64 text that was stored.
        return key
    }

    private fun loadOrCreateKey(account: Account, size: Int): ByteArray? {
        // readPassword gives null both when no password is set and when getPassword throws, so in
        // either case a new key is created and stored.
        val data = accountManager.readPassword(account)

        return if (data == null) {
            createAndStoreKey(account, size)
        } else {
            decodeBase64(data)
        }
    }

    @Synchronized
    override fun destroyKeys() {
        // The flags are cleared first so the next getCipherKey goes back to the account store;
        // once the account is removed, that call finds no password and creates a new key.
        cipherKeyLoaded = false
        macKeyLoaded = false

        // The cached arrays are zero-filled before they are dropped. getCipherKey returns this
        // same array, so any caller still holding it sees zeroes.
        if (cipherKey != null) {
            Arrays.fill(cipherKey!!, 0x00.toByte())
        }
        if (macKey != null) {
            Arrays.fill(macKey!!, 0x00.toByte())
        }

        cipherKey = null
        macKey = null

        // Removal is asynchronous. Handler() binds the callback to the calling thread's Looper.
        accountManager.removeAccount(account, {
            onAccountRemoved(it)
        }, Handler())
    }

    @Synchronized
    override fun getCipherKey(): ByteArray? {
        // @Synchronized stops two threads on this instance from both finding no password and each
        // storing a different key.
        if (!cipherKeyLoaded) {
            cipherKey = loadOrCreateKey(account, config.keyLength)
        }
        cipherKeyLoaded = true
        return cipherKey
    }

    override fun getMacKey(): ByteArray {
        throw NotImplementedError("not supported")
    }

    /**
     * Not cached: each call returns a new array of config.ivLength random bytes.
     */
    override fun getNewIV(): ByteArray {
        val iv = ByteArray(config.ivLength)
        random.nextBytes(iv)
        return iv
    }
}

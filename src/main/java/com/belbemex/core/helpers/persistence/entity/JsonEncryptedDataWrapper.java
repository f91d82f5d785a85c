/*
 * Serializes a value to JSON, encrypts it for a user and keeps the ciphertext in one "data" string
 * column. Reading reverses this: decrypt with the user id, parse into the subclass's class, then
 * pass the object to the onDecryptData hook before returning. The same user id must be used for
 * both directions.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.security.UserId;
import com.belbemex.core.security.CryptoManager;

/**
 * Json parsed and encrypted wrapper that can be stored in db.
 */
public abstract class JsonEncryptedDataWrapper<T> {

    @DatabaseField(columnName = "data", dataType = DataType.STRING)
    private String encryptedData;

    /**
     * Used by ORMLite, which fills encryptedData from the stored column.
     */
    protected JsonEncryptedDataWrapper() {
    }

    protected JsonEncryptedDataWrapper(UserId userId, T data) throws CryptoInitializationException {
        String json = JsonUtils.toJson(data);
        String encrypted = CryptoManager.instance.encrypt(userId, json);
        this.encryptedData = encrypted;
    }

    public T getDecryptedData(UserId userId) {
        String decrypted = CryptoManager.instance.decrypt(userId, encryptedData);
        T data = JsonUtils.fromJson(decrypted, getDataClass());
        // The hook runs before the caller sees the object, so a subclass can complete its fields
        // first.
        onDecryptData(data);
        return data;
    }

    protected abstract Class<T> getDataClass();

    /**
     * Notify about decrypted data.
     *
     * @param decryptedData Decrypted data object
     */
    protected abstract void onDecryptData(T decryptedData);
}

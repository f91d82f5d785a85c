/*
 * Index row that carries one extra free-form string. It is keyed by the SHA-256 hash of a caller
 * key and filed under the user's folder and an entry-type folder.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbemex.core.security.UserId;
import com.belbemex.core.security.CryptoManager;

/**
 * Simple implementation of the fileDB index that supports only simple data storage.
 */
@DatabaseTable(tableName = "SimpleFileDBIndex")
public class SimpleFileDBIndex extends FileDBIndex {

    private static final String COL_SIMPLE_DATA = "simpleData";

    @DatabaseField(columnName = COL_SIMPLE_DATA)
    @JsonProperty
    private String simpleData;

    /**
     * No-argument constructor that ORMLite needs to build rows on query.
     */
    SimpleFileDBIndex() {
        super();
    }

    public SimpleFileDBIndex(UserId userId, String entryType, String uniqueKey) {
        // Query and unique key are both this hash, so the raw key is never stored, and equal keys
        // from different users give the same hash.
        String hash = CryptoManager.instance.sha256Hash(uniqueKey);
        setQueryKey(hash);
        setUserFolderName(userId.toString());
        setFolderName(entryType);
        setUniqueKey(hash);
    }

    public String getSimpleData() {
        return simpleData;
    }

    public void setSimpleData(String simpleData) {
        this.simpleData = simpleData;
    }
}

/*
 * Describes one cached schema view for the file-based index and stores the schema id, view type
 * and cache key as database columns that are also serialised to JSON. The argument constructor
 * fills the index fields, so every view of one schema and type shares a query key, while the
 * unique key is a hash of the cache key.
 */
package com.belbemex.core.helpers.persistence.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.j256.ormlite.field.DatabaseField
import com.belbemex.core.security.CryptoManager

class SchemaCacheDBIndex : FileDBIndex {
    @JsonProperty
    @DatabaseField(columnName = COL_HUB_SCHEMA_ID)
    lateinit var hubSchemaId: String

    @JsonProperty
    @DatabaseField(columnName = COL_VIEW_TYPE)
    var viewType = 0

    @JsonProperty
    @DatabaseField(columnName = COL_CACHED_VIEW_KEY)
    lateinit var cachedViewKey: String

    /**
     * This constructor leaves the lateinit properties unset until they are filled in, and reading
     * one before that throws UninitializedPropertyAccessException.
     */
    constructor()

    constructor(hubSchemaId: String, viewType: Int, cachedViewKey: String) {
        this.hubSchemaId = hubSchemaId
        this.viewType = viewType
        this.cachedViewKey = cachedViewKey

        setQueryKey(createKey(hubSchemaId, viewType))
        setUserFolderName("SchemaCache")
        setFolderName("Cache")
        setUniqueKey(CryptoManager.instance.sha256Hash(cachedViewKey))
    }

    companion object {
        const val COL_HUB_SCHEMA_ID = "COL_HUB_SCHEMA_ID"
        const val COL_VIEW_TYPE = "COL_HUB_SCHEMA_VIEW_TYPE"
        const val COL_CACHED_VIEW_KEY = "COL_HUB_SCHEMA_CACHE_KEY"

        fun createKey(hubSchemaId: String, viewType: Int): String {
            // Only 0 means summary, and any other value hashes as detail. For example, schema
            // "abc" with type 1 or type 5 both hash "abc_detail".
            val type = if (viewType == 0) "summary" else "detail"
            return CryptoManager.instance.sha256Hash(hubSchemaId + "_" + type)
        }
    }
}

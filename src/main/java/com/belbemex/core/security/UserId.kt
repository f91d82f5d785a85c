/*
 * Wraps an ID as a CharSequence and serves as a key in CryptoManager's map. Equality and hashing
 * delegate to that value, so SystemUserId equals any UserId that holds the same ID.
 */
package com.belbemex.core.security

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize

@JsonSerialize(using = UserIdSerialiser::class)
@JsonDeserialize(using = UserIdDeserialiser::class)
open class UserId(@JsonProperty
                  private val id: CharSequence) {

    override fun equals(other: Any?): Boolean {
        return id == (other as? UserId)?.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return id.toString()
    }
}

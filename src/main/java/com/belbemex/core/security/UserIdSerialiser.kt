package com.belbemex.core.security

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

/**
 * Kept from shrinking because Jackson builds it by reflection from the annotation on UserId.
 */
@Keep
class UserIdSerialiser : StdSerializer<UserId>(UserId::class.java) {
    override fun serialize(value: UserId, gen: JsonGenerator, provider: SerializerProvider?) {
        // Written as the plain id text, which UserIdDeserialiser reads back.
        gen.writeString(value.toString())
    }
}

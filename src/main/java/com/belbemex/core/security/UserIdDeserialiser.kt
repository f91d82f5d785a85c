/*
 * Lets Jackson build a UserId from a JSON value read as text. @Keep stops shrinking from removing
 * this class, which UserId's annotation names.
 */
package com.belbemex.core.security

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

@Keep
class UserIdDeserialiser : StdDeserializer<UserId>(UserId::class.java) {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext?): UserId {
        val str: String = p.valueAsString
        return UserId(str)
    }
}

package com.belbemex.core.communication

import android.util.Base64
import android.util.Base64OutputStream
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.Base64Variants
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.security.CryptoManager
import com.belbemex.core.security.UserId
import unnamed.PropertyAccessor
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Field

/**
 * JSON encoding for parameter objects whose file properties are sent or received as base64.
 */
object JsonCodec {
    /**
     * Names in filePropertyNames are JSON property names whose values are the contents of the file
     * at getFilePath.
     */
    interface FileParameters {
        val filePropertyNames: List<String>
        fun getFilePath(filePropertyName: String): String
    }

    /**
     * get json from input stream and write result into output stream
     * for those fields that are registered in object
     */
    fun <T> readValue(
            inputStream: InputStream,
            parameterClass: Class<T>,
            requestUserId: UserId,
            outStreamMap: (String) -> OutputStream?)
            : T {
        // Each call gets its own mapper, so the deserializer bound to this outStreamMap and user
        // is used only for this read.
        val mapper = ObjectMapper()
        val module = SimpleModule()
        module.addDeserializer(parameterClass, FileDeserializer(parameterClass, outStreamMap, requestUserId))
        mapper.registerModule(module)
        return mapper.readValue(inputStream, parameterClass)
    }

    /**
      *  take parameter object and serialize into outputstream;
      *  plain fields are written as strings,
      *  file properties are streamed from their files as base64
      *
      */
    fun <T : FileParameters> writeValue(parameters: T, out: OutputStream, parameterClass: Class<T>) {
        val mapper = ObjectMapper()
        val module = SimpleModule()
        // The serializer also holds the raw stream, because file bytes go to it directly and skip
        // the generator.
        module.addSerializer(FileSerializer(parameterClass, parameters, out))
        mapper.registerModule(module)
        mapper.writeValue(out, parameters)
    }

    class FileSerializer<T : FileParameters> constructor(
            private val parameterClass: Class<T>,
            private val parameters: FileParameters,
            private val out: OutputStream) : StdSerializer<T>(parameterClass) {


        override fun serialize(value: T, jgen: JsonGenerator, provider: SerializerProvider) {
            val startMillis = System.currentTimeMillis()
            val parameterClassName = parameterClass.simpleName
            LogUtil.debug(JsonCodec::class.java, "start writing file into output stream: $parameterClassName")
            jgen.writeStartObject()
            val filePropertyNames = parameters.filePropertyNames
            // Only fields marked with JsonProperty are written, and each must hold a String.
            val fields = value.javaClass.declaredFields
            // for each one, as string write
            for (f: Field in fields) {
                try {
                    val jp = f.getAnnotation(JsonProperty::class.java)
                    if (jp != null) {
                        val jps = jp.value
                        //exclude the non_string fields that shall not be encoded
                        if (filePropertyNames.contains(jps)) {
                            continue
                        }
                        // follow json property name exactly
                        f.isAccessible = true
                        // A null or non-String value throws here, and the catch below logs it and
                        // leaves the field out.
                        val stringValue = f.get(value) as String
                        jgen.writeStringField(jps, stringValue)
                    }
                } catch (e: Exception) {
                    LogUtil.logException(this, e)
                }
            }
            // for each non_string field, need to encode as base64 with read by chunk
            for (propertyName in filePropertyNames) {
                LogUtil.debug(JsonCodec::class.java, "start writing property: $propertyName")
                jgen.writeFieldName(propertyName)
                // The opening quote goes through the generator as a raw value, so it writes the
                // colon and counts the value as written before the next field name.
                jgen.writeRawValue("\"")
                // Flush so the name and opening quote reach the stream before file bytes are
                // written to it directly.
                jgen.flush()
                // the file content is written directly into the generator's target
                val target = jgen.outputTarget as OutputStream
                val bufferSize = 1024
                val buff = ByteArray(bufferSize)
                val bis = BufferedInputStream(FileInputStream(parameters.getFilePath(propertyName)))
                // NO_WRAP keeps the base64 on one line, so the JSON string has no raw newlines;
                // NO_CLOSE lets closing it write the final group without closing the target.
                val bos = BufferedOutputStream(Base64OutputStream(target, Base64.NO_WRAP or Base64.NO_CLOSE))
                var totalByteWritten = 0
                // the file is closed once read, or when reading or writing it fails
                bis.use {
                    var readSize = bis.read(buff)
                    var count = 0
                    while (readSize != -1) {
                        bos.write(buff, 0, readSize)
                        totalByteWritten += readSize
                        count++
                        if (count % 10 == 0) {
                            bos.flush()
                        }
                        readSize = bis.read(buff)
                    }
                }
                bos.close()
                // out is the stream the generator writes to, so this closes the string value
                // opened above.
                out.write("\"".toByteArray())
                out.flush()
                LogUtil.debug(JsonCodec::class.java, "total byte written: $totalByteWritten")
            }
            jgen.writeEndObject()
            jgen.flush()
            val workDone = System.currentTimeMillis() - startMillis
            LogUtil.debug(JsonCodec::class.java, "data successfully written, time used (ms):$workDone")
        }
    }

    /**
     * T must declare a no-argument constructor, and fields are then set by name.
     */
    class FileDeserializer<T> constructor(
            private val parameterClass: Class<T>,
            private val outStreamMap: (String) -> OutputStream?,
            private val requestUserId: UserId)
        : StdDeserializer<T>(parameterClass) {

        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): T? {

            try {
                val ctor = parameterClass.getDeclaredConstructor()
                ctor.isAccessible = true
                val result = ctor.newInstance()

                var token = p.nextToken()
                // Expects each field name to be followed by one value, and stops at the first
                // END_OBJECT.
                while (token !== JsonToken.END_OBJECT) {
                    val currentName = p.currentName
                    LogUtil.debug(this, currentName)

                    // A stream from outStreamMap marks a binary field, and no stream means the
                    // value is set as a string.
                    val out = outStreamMap.invoke(currentName)
                    if (out != null) {
                        // direct write into file
                        token = p.nextToken()
                        val bos = ByteArrayOutputStream()
                        // The decoded value is held fully in memory, then encrypted as one block.
                        val bytesRead = p.readBinaryValue(Base64Variants.MIME, bos)
                        LogUtil.debug(this, "$bytesRead byte read")
                        bos.flush()
                        bos.close()
                        // todo write to output stream can define out side
                        out.write(CryptoManager.instance.encrypt(requestUserId, bos.toByteArray()))

                    } else {
                        // some field can be retrieve as string,  for example general data without encryption
                        token = p.nextToken()
                        val stringValue = p.valueAsString
                        if (stringValue != null) {
                            // A null value leaves the property unset.
                            PropertyAccessor.setProperty(result, currentName, stringValue)
                        }
                    }

                    // Move to the next field name.
                    token = p.nextToken()
                }

                return result
            } catch (e: Exception) {
                // Any failure, such as a missing constructor, a parse error or an encryption
                // error, gives null instead of throwing.
                return null
            }

        }
    }
}

/*
 * Serializes LogActivity.Parameters as one JSON object into an output stream without holding the
 * Data value in memory. A custom Jackson serializer writes each @JsonProperty field except Data as
 * a string field through the generator. It then writes the Data value itself by copying the file
 * at filePath line by line, JSON-escaped, straight into the underlying stream. Finally it lets the
 * generator close the object.
 */
package com.belbemex.patientportal.epilepsynet.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.belbemex.core.helpers.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;

import lombok.SneakyThrows;

public abstract class LogWriter {

    public static void writeParameters(LogActivity.Parameters parameters, OutputStream os) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(new StdSerializer<LogActivity.Parameters>(LogActivity.Parameters.class) {
            @Override
            @SneakyThrows
            public void serialize(LogActivity.Parameters value, JsonGenerator jgen, SerializerProvider provider) {
                long startTime = System.currentTimeMillis();
                String filePath = value.filePath;

                LogUtil.debug(LogActivity.class, "start writing file into output stream: " + filePath);

                jgen.writeStartObject();
                // filePath has no JsonProperty and is skipped; a field that fails to read is
                // logged and left out of the output.
                for (Field field : value.getClass().getDeclaredFields()) {
                    try {
                        JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
                        if (jsonProperty != null) {
                            String key = jsonProperty.value();
                            if (!key.equals("Data")) {
                                field.setAccessible(true);
                                String v = (String) field.get(value);
                                jgen.writeStringField(key, v);
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.logException(this, ex);
                    }
                }

                // The generator has emitted the field name but not the colon, which it only adds
                // together with a value. So its buffer is flushed first and the colon and opening
                // quote are then written by hand, keeping the bytes in order.
                jgen.writeFieldName("Data");
                jgen.flush();

                // This is the stream passed to writeValue, so raw bytes written here land in the
                // same body as the generator's output.
                OutputStream os = (OutputStream) jgen.getOutputTarget();
                os.write(":\"".getBytes());

                // write data from file to directly to output stream
                int lineId = 1;
                try (BufferedReader anotherReader = new BufferedReader(new FileReader(value.filePath))) {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                    String line;
                    while ((line = anotherReader.readLine()) != null) {
                        // escape the line (the upload log's tabs too) and the new line character in json
                        writer.write(JsonStringEncoder.getInstance().quoteAsString(line));
                        writer.write("\\n");

                        if (lineId % 1000 == 0) {
                            writer.flush();
                            os.flush();
                            LogUtil.debug(LogActivity.class, "line written: " + lineId);
                        }

                        lineId++;
                    }
                    // Flushed rather than closed, because closing would also close os, which still
                    // needs the closing quote and brace. Flushing here also keeps the buffered
                    // text ahead of that quote.
                    writer.flush();
                }
                LogUtil.debug(LogActivity.class, "total line written: " + lineId);

                os.write("\"".getBytes());
                os.flush();

                // The generator appends the closing brace after the hand-written value and flushes
                // it into the stream.
                jgen.writeEndObject();
                jgen.flush();

                long endTime = System.currentTimeMillis();

                LogUtil.debug(LogActivity.class, "data successfully written, time used (ms):" + (endTime - startTime));
            }
        });
        objectMapper.registerModule(simpleModule);
        objectMapper.writeValue(os, parameters);
    }

}

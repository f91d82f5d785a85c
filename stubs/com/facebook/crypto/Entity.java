// Stand-in for Conceal (com.facebook.conceal:conceal): its native library can't load on the JVM.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

/** Names what is encrypted; its bytes are authenticated with the data, so decryption needs the same entity. */
public class Entity {
    private final String name;

    private Entity(String name) {
        this.name = name;
    }

    public static Entity create(String name) {
        return new Entity(name);
    }

    public byte[] getBytes() {
        return name.getBytes(StandardCharsets.UTF_16);
    }
}

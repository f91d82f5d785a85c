/*
 * Maps document states to and from integer codes for JSON: Jackson writes each constant as its
 * code and reads a code back through fromStateCode.
 */
package com.belbemex.core.models.document;

import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentState {
    DRAFT(0),
    PUBLISHED(1),
    FINALISED(2),
    REDACTED(3),
    UNKNOWN(-1);

    private final int stateCode;

    /**
     * Built lazily on the first lookup and reused on every later one.
     */
    private static SparseArray<DocumentState> codeMap;

    DocumentState(int stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * Synchronized, so concurrent first calls build the map only once. A code with no constant,
     * such as 7, gets null back from SparseArray.get rather than UNKNOWN, which only code -1
     * yields.
     */
    @JsonCreator
    public static synchronized DocumentState fromStateCode(int stateCode) {
        if (codeMap == null) {
            codeMap = new SparseArray<>();

            for (DocumentState state : DocumentState.values()) {
                codeMap.put(state.stateCode, state);

            }
        }

        return codeMap.get(stateCode);
    }

    @JsonValue
    public int toStateCode() {
        return stateCode;
    }
}

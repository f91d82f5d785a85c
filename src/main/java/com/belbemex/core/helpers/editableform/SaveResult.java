/*
 * Lists the possible outcomes of a save, each constructed with a fixed integer held in code.
 */
package com.belbemex.core.helpers.editableform;

public enum SaveResult {
    SUCCESSFUL(0), SUCCESSFULWITHAUTOMERGE(1), REQUIRESMANUALMERGE(2),
    FAILEDVALIDATION(3), NOSAVEREQUIRED(4), FAILEDTOSAVE(5), FAILEDTOSAVE_TOOMANYREVISIONS(6);
    private int code;

    SaveResult(int code){
        this.code = code;
    }
}

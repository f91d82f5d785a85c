/*
 * Single-method callback through which an integer value is handed to its implementer.
 */
package com.belbemex.patientportal.epilepsynet;

public interface ValueListener {
    void onValueChanged(int value);
}

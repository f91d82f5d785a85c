/*
 * Wraps a call back into the control centre activity as a Kotlin no-argument function, so that
 * tapping a phone link opens the call dialog for the stored number.
 */
package com.belbemex.core.ui;

import kotlin.jvm.functions.Function0;

public final class ShowMessageAction implements Function0 {
    public final PatientControlCentreActivity activity;
    public final String message;

    public ShowMessageAction(PatientControlCentreActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        activity.showMessageFromAction(message);
        return null;
    }
}

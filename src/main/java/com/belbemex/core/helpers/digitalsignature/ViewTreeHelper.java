/*
 * Removes a global layout listener from the given ViewTreeObserver by delegating directly to it.
 */
package com.belbemex.core.helpers.digitalsignature;

import android.view.ViewTreeObserver;

public class ViewTreeHelper {
    public static void removeLayoutListener(ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener) {
        vto.removeOnGlobalLayoutListener(listener);
    }
}

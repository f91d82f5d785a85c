/*
 * Unpacks barcode scan results that arrive in onActivityResult through zxing's IntentIntegrator:
 * isRequestCode tells whether a result belongs to the scanner, and parseActivityResult extracts
 * the scanned text.
 */
package com.belbemex.core.helpers;

import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ActivityResultHelper {

    public static boolean isRequestCode(int requestCode) {

        return requestCode == IntentIntegrator.REQUEST_CODE;
    }

    public static String parseActivityResult(int requestCode,
                                             int resultCode,
                                             Intent data) {

        IntentResult response = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // IntentIntegrator returns null for request codes it does not own.
        if (response == null) {

            return null;
        }

        return response.getContents();
    }
}

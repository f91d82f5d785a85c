package com.belbemex.core.helpers;

import android.content.Intent;

import unnamed.ActivityResultParser;
import unnamed.ParsedActivityResult;

public class ActivityResultHelper {

    /**
     * True only for the parser's own request code, so other results can be routed elsewhere.
     */
    public static boolean isRequestCode(int requestCode) {

        return requestCode == ActivityResultParser.REQUEST_CODE;
    }

    /**
     * Returns null when the parser produces no result, otherwise the parsed value.
     */
    public static String parseActivityResult(int requestCode,
                                             int resultCode,
                                             Intent data) {

        ParsedActivityResult response = ActivityResultParser.parse(requestCode, resultCode, data);
        if (response == null) {

            return null;
        }

        return response.getValue();
    }
}

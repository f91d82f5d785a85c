/*
 * Writes warnings to the Android log under one fixed tag, prefixing the message with a class's
 * name when one is given and attaching any throwable.
 */
package com.rentavan.grids.core;

import android.util.Log;

class GridLogger {
  static void logWarning(Class<?> target, String message, Throwable throwable) {
    if (target != null) {
      message = String.format("%s: %s", target.getName(), message);
    }
    if (throwable == null) {
      Log.w("shinobigrids", message);
    } else {
      Log.w("shinobigrids", message, throwable);
    }
  }

  static void logWarningMessage(String s) {
    logWarning(null, s, null);
  }
}

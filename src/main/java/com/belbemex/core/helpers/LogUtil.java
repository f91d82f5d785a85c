package com.belbemex.core.helpers;

import android.app.Activity;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.belbemex.core.configuration.CoreApplication;

import java.util.ArrayList;

/**
 * Logging functions for easier logging based on the caller.
 * 
 */
public abstract class LogUtil {

    /** Flag for turning all the logging on/off. */
    private static boolean enabled = true;

    /**
     * Chunk length in characters. A 4500-character message is logged as 2000, 2000 and 500.
     */
    private static final int SPLIT_SIZE = 2000;


    /**
     * Returns the logged pretty-printed JSON, "<-null->" for a null object, or "" if serialisation
     * fails.
     */
    public static String logJson(Object caller, Object object) {
        String res = "";
        if (object == null) {
            LogUtil.debug(caller, "<-null->");
            return "<-null->";
        }
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            String json = ow.writeValueAsString(object);
            LogUtil.debug(caller, json);
            res = json;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Debug logging method that takes the callers class as first parameter to automatically determine tag for logcat
     * message, and automatically splits long messages into chunks.
     * 
     * Turned off if in disabled mode.
     * 
     * @param caller may be null, in which case a do-nothing tag is used for the message as the class cannot be determined
     * @param message the message to be logged
     */
    public static void debug(Object caller, String message) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(message);
            for (String msg : msgs) {
                // For a null message splitMessage yields one entry, so "<-null->" is logged once.
                Log.d(getTag(caller), message == null ? "<-null->" : msg);
            }
        }
    }


    /**
     * Debug logging with a user tag instead of a caller based tag.
     * 
     * Turned off if in disabled mode.
     * 
     * @param tag Free text tag to use in logcat
     * @param msg message to be logged
     */
    public static void debugWithTag(String tag, String msg) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(msg);
            for (String msgPart : msgs) {
                Log.d(tag, msg == null ? "<-null->" : msgPart);
            }
        }
    }


    public static String errorJson(Object caller, Object object) {
        String res = "";
        if (object == null) {
            LogUtil.error(caller, "<-null->");
            return "<-null->";
        }
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            String json = ow.writeValueAsString(object);
            LogUtil.error(caller, json);
            res = json;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Error logging method that takes the callers class as first parameter to automatically determine tag for logcat
     * message, and automatically splits long messages into chunks.
     * 
     * Actual logging turned off if in disabled mode.
     * 
     * @param caller may be null, in which case a do-nothing tag is used for the message as the class cannot be determined
     * @param message the message to be logged
     */
    public static void error(Object caller, String message) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(message);
            for (String msg : msgs) {
                Log.e(getTag(caller), message == null ? "<-null->" : msg);
            }
            Activity activity = CoreApplication.getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
            // Prints a stack trace of this call site to stderr, so the origin of the error shows
            // even without a throwable.
            new RuntimeException(message).printStackTrace();
        }
    }


    /**
     * Error logging method that takes the callers class as first parameter to automatically determine tag for logcat
     * message, and automatically splits long messages into chunks. In addition the throwable is printed with stack trace.
     * 
     * Actual logging turned off if in disabled mode.
     * 
     * @param caller may be null, in which case a do-nothing tag is used for the message as the class cannot be determined
     * @param message the message to be logged
     * @param throwable the caught exception to be printed with message chunks and stack traces
     */
    public static void errorWithThrowable(Object caller, String message, Throwable throwable) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(message);
            // The throwable is attached only to the last chunk, so its stack trace is logged once,
            // after all of the message text.
            for (int i = 0, size = msgs.size(); i < size; ++i) {
                String msg = msgs.get(i);
                if (i < (size - 1)) {
                    Log.e(getTag(caller), message == null ? "<-null->" : msg);
                } else {
                    Log.e(getTag(caller), message == null ? "<-null->" : msg, throwable);
                }
            }
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }


    /**
     * Useful to log any caught exceptions. Message is taken from <code>throwable.getMessage()</code>
     * 
     * @param caller may be null, in which case a do-nothing tag is used for the message as the class cannot be determined
     * @param throwable the caught exception to be printed with message chunks and stack traces
     */
    public static void logException(Object caller, Throwable throwable) {
        // A throwable without a message is logged as "<-null->". The printStackTrace below runs
        // even when logging is disabled.
        if (throwable != null) {
            errorWithThrowable(caller, throwable.getMessage(), throwable);
            throwable.printStackTrace();
        }
        else {
            LogUtil.error(caller, "null exception");
        }
    }


    /**
     * Error logging with a user tag instead of a caller based tag.
     * 
     * Actual logging turned off if in disabled mode.
     * 
     * @param tag Free text tag to use in logcat
     * @param msg message to be logged
     */
    public static void errorWithTag(String tag, String msg) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(msg);
            for (String msgPart : msgs) {
                Log.e(tag, msg == null ? "<-null->" : msgPart);
            }
            Activity activity = CoreApplication.getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        }
    }


    // ======== HELPERS ===============================================================================================

    private static String getTag(Object caller) {
        // Tag rules. null gives "LogUTIL:<-null->". A String caller "Sync" gives "LogUTIL:Sync". A
        // Class gives its simple name, and any other object gives the simple name of its class.
        if (caller == null) {
            return "LogUTIL:<-null->";
        } else if (caller.getClass() == String.class) {
            return "LogUTIL:" + caller.toString();
        } else {
            // This check must come before getClass(), or every Class caller would be tagged
            // "Class".
            if (caller instanceof Class) {
                return ((Class<?>)caller).getSimpleName();
            }
            // Anonymous classes have an empty simple name. For an anonymous Runnable inside
            // NetworkHelper the tag becomes "LogUTIL:NetworkHelper".
            String name = caller.getClass().getSimpleName(); // anonymous classes?
            if (name.trim().equals("")) {
                Class<?> enclosingClass = caller.getClass().getEnclosingClass();
                if (enclosingClass != null) {
                    name = "LogUTIL:" + enclosingClass.getSimpleName();
                } else {
                    name = "LogUTIL: unknown class";
                }
            }

            return name;
        }
    }


    /**
     * Useful for pure info level messages, does not caught exceptions or other error level messages.
     * 
     * Chunks messages at 2000 characters.
     * 
     * Turned off if in disabled mode.
     * 
     * @param caller may be null, in which case a do-nothing tag is used for the message as the class cannot be determined
     * @param msg the message to be logged
     */
    public static void info(Object caller, String msg) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(msg);
            for (String msgPart : msgs) {
                Log.i(getTag(caller), msg == null ? "<-null->" : msgPart);
            }
        }
    }


    /** @return True if logging enabled */
    public static boolean isEnabled() {
        return enabled;
    }


    /**
     * Enables/disables logging.
     * 
     * @param enabled whether to enable logging at this time or not
     */
    public static void setEnabled(boolean enabled) {
        // A static flag, so it switches logging for every caller in the process.
        LogUtil.enabled = enabled;
    }


    /**
     * Is used when the message passed is larger than the logcat chunks allowed, so we split the logging message up in
     * several log statements.
     * 
     * @param msg the full message
     * @return a list of the message to the length requested, except the last item which contains the rest of the message
     */
    public static ArrayList<String> splitMessage(String msg) {
        // A null message gives the single entry "<null>", and "" gives one empty chunk.
        final ArrayList<String> res = new ArrayList<String>();
        if (msg == null) {
            res.add("<null>");
            return res;
        }
        // For 4500 characters, preSize is 2, giving chunks [0,2000), [2000,4000) and [4000,4500).
        final int preSize = Math.max(0, msg.length() - 1) / SPLIT_SIZE;
        for (int i = 0; i <= preSize; ++i) {
            int nextSize = SPLIT_SIZE * (i + 1);
            // The last chunk takes whatever remains.
            if (nextSize >= msg.length()) {
                res.add(msg.substring(SPLIT_SIZE * i));
            } else {
                res.add(msg.substring(SPLIT_SIZE * i, nextSize));
            }
        }
        return res;
    }


    public static void verbose(Object caller, String message) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(message);
            for (String msg : msgs) {
                Log.v(getTag(caller), message == null ? "<-null->" : msg);
            }
        }
    }


    public static void warn(Object caller, String msg) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(msg);
            for (String msgPart : msgs) {
                Log.w(getTag(caller), msg == null ? "<-null->" : msgPart);
            }
        }
    }


    public static void warnWithTag(String tag, String msg) {
        if (isEnabled()) {
            final ArrayList<String> msgs = splitMessage(msg);
            for (String msgPart : msgs) {
                Log.w(tag, msg == null ? "<-null->" : msgPart);
            }
        }
    }
}

/*
 * Writes debug trace lines, when enabled, to tracelog.txt in the current day's raw-data folder and
 * also to logcat. The static d, e and i methods add a level prefix to the tag and pass the message
 * to log. log drops it silently unless setDebuggable(true) has been called and create has made an
 * instance. Each line holds a GMT timestamp, the tag and the message, separated by tabs.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TraceLog {

    /**
     * Fixed to GMT with the UK locale, so timestamps do not depend on the device's zone or
     * language. '0000' is written as a literal after the milliseconds.
     */
    private static final SimpleDateFormat SERVER_GMT_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'ZZZZZ", Locale.UK) {{
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }};

    private static boolean debuggable = false;
    private static TraceLog instance = null;

    private DiskStorage diskStorage;
    private PrintWriter printWriter;

    /**
     * Reuses the DiskStorage held by the shared CsvWriter, so trace files land in the same day
     * folders as the sensor CSVs.
     */
    private TraceLog(Context context) {
        diskStorage = CsvWriter.getCSVWriter(context).getDiskStorage();
    }

    /**
     * Each call replaces the shared instance.
     */
    public static void create(Context context) {
        instance = new TraceLog(context);
    }

    public static void d(String tag, String message) {
        TraceLog.log("D/" + tag, message);
    }

    public static void e(String tag, String message) {
        TraceLog.log("E/" + tag, message);
    }

    public static void i(String tag, String message) {
        TraceLog.log("I/" + tag, message);
    }

    private static void log(String tag, String message) {
        if (!debuggable) return;
        if (instance == null) return;

        instance.trace(tag, message);
    }

    public static void setDebuggable(boolean debuggable) {
        TraceLog.debuggable = debuggable;
    }

    /**
     * The writer is reopened when it has none yet or its file no longer exists. On a new day the
     * path points into a new folder where the file does not yet exist, so writing moves to that
     * day's file. Each line is flushed at once.
     */
    private void writeTrace(Calendar calendar, String message) throws FileNotFoundException {
        File file = diskStorage.createRawFile(calendar, "tracelog.txt");
        if (!file.exists() || printWriter == null) {
            if (printWriter != null) printWriter.close();
            printWriter = new PrintWriter(new FileOutputStream(file, true));
        }
        printWriter.println(message);
        printWriter.flush();
    }

    public void trace(String tag, String message) {
        Calendar calendar = Calendar.getInstance();
        // Produces "<timestamp>\tD/SomeTag\tmessage" for a call through d.
        String printVal = String.format("%1$s\t%2$s\t%3$s", SERVER_GMT_FORMAT.format(calendar.getTime()), tag, message);
        try {
            this.writeTrace(calendar, printVal);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Logcat gets the prefixed tag, and it still gets the message when the file write failed.
        Log.d(tag, message);
    }

}

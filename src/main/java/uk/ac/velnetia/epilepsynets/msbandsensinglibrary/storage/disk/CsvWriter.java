/*
 * Appends batches of band sensor events to CSV files, one file per sensor per day, and keeps one
 * open PrintWriter per file in a map keyed by absolute path. writeToCSV gets the path from
 * DiskStorage and opens an appending writer when the file is missing or has no cached writer. It
 * writes a header only if the file did not exist before, then one row per event, then flushes.
 * closeInactiveWriters and closeAllWriters close cached writers and drop them from the map. The
 * single shared instance owns the DiskStorage that TraceLog also reuses.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk;

import android.content.Context;

import com.microsoft.band.InvalidBandVersionException;
import com.microsoft.band.sensors.BandAccelerometerEvent;
import com.microsoft.band.sensors.BandCaloriesEvent;
import com.microsoft.band.sensors.BandGsrEvent;
import com.microsoft.band.sensors.BandGyroscopeEvent;
import com.microsoft.band.sensors.BandHeartRateEvent;
import com.microsoft.band.sensors.BandSensorEvent;
import com.microsoft.band.sensors.BandSkinTemperatureEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;

public class CsvWriter {

    /**
     * Created on the first getCSVWriter call, so the Context passed on that first call is the one
     * DiskStorage keeps.
     */
    private static CsvWriter csvWriter;
    private DiskStorage diskStorage;
    /**
     * Keyed by absolute path, so separate File objects for the same path share one writer.
     */
    private Map<String, PrintWriter> printWriterMap = new HashMap<>();

    private CsvWriter(Context context) {
        diskStorage = new DiskStorage(context);
    }

    private void flush(File file) {
        if (this.getPrintWriter(file) == null) return;
        this.getPrintWriter(file).flush();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static CsvWriter getCSVWriter(Context context) {
        if (csvWriter == null) {
            csvWriter = new CsvWriter(context);
        }
        return csvWriter;
    }

    private PrintWriter getPrintWriter(File file) {
        return printWriterMap.get(file.getAbsolutePath());
    }

    private void putPrintWriter(File key, FileOutputStream stream) {
        printWriterMap.put(key.getAbsolutePath(), new PrintWriter(stream));
    }

    /**
     * Needs a writer already cached for the file; writeToCSV stores one before calling this. The
     * counter leaves the comma off the last header, so GSR gives "timestamp,resistance" followed
     * by a newline.
     */
    private void writeHeader(File file, Sensor sensor)
    {
        String[] headers;

        switch(sensor)
        {
            case ACCELEROMETER:
                headers = new String[]{"timestamp", "acc_x", "acc_y", "acc_z"};
                break;
            case GYROSCOPE:
                headers = new String[]{"timestamp", "acc_x", "acc_y", "acc_z", "vel_x", "vel_y", "vel_z", "band_worn"};
                break;
            case HEART_RATE:
                headers = new String[]{"timestamp", "heart_rate", "heart_rate_quality"};
                break;
            case GSR:
                headers = new String[]{"timestamp", "resistance"};
                break;
            case SKIN_TEMP:
                headers = new String[]{"timestamp", "skin_temperature"};
                break;
            case CALORIES:
                headers = new String[]{"timestamp", "total_calories", "today_calories"};
                break;
            default:
                // An unlisted sensor gets an empty array, which writes only a newline.
                headers = new String[]{};
        }

        int count = 0;
        for (String header : headers) {
            count = count + 1;
            if (count == headers.length) {
                this.getPrintWriter(file).print(header);
            } else {
                this.getPrintWriter(file).print(header + ",");
            }
        }

        this.getPrintWriter(file).println();
    }

    /**
     * Locale.US keeps '.' as the decimal mark for %f; a locale that writes 1.5 as "1,5" would
     * split one value across two CSV columns. Rows for a file with no cached writer are dropped
     * silently.
     */
    private void writeRow(File file, String format, Object... objects) {
        PrintWriter printWriter = this.getPrintWriter(file);
        if (printWriter != null) {
            printWriter.format(Locale.US, format, objects);
            printWriter.println();
        }
    }

    /**
     * Removal goes through the iterator, so the map can be emptied while it is being walked.
     */
    public void closeAllWriters() {
        Iterator iterator = this.printWriterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            File file = new File(pair.getKey().toString());
            PrintWriter printWriter = this.getPrintWriter(file);
            if (printWriter != null) {
                printWriter.close();
            }
            iterator.remove();
        }
    }

    /**
     * Keeps only writers whose parent folder name matches today's date in the dd-MM-yyyy pattern
     * that DiskStorage uses for folder names. Writers for older day folders are closed and
     * removed.
     */
    public void closeInactiveWriters() {
        Iterator iterator = this.printWriterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            String date;
            SimpleDateFormat simpleDateFormat;
            String activeFile;
            File file = new File(pair.getKey().toString());
            // Writers for files that no longer exist are closed and removed from the map.
            if (!file.exists()) {
                PrintWriter missingWriter = this.getPrintWriter(file);
                if (missingWriter != null) {
                    missingWriter.close();
                }
                iterator.remove();
                continue;
            }
            String[] components = file.getAbsolutePath().split("/");
            if (components.length <= 0) continue;
            // The second-to-last path component is the day folder that DiskStorage.createRawFile
            // puts each file in.
            date = components[components.length - 2];
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            activeFile = simpleDateFormat.format(Calendar.getInstance().getTime());
            if (activeFile.equals(date)) {
                continue;
            }

            PrintWriter printWriter = this.getPrintWriter(file);
            if (printWriter != null) {
                printWriter.close();
            }
            iterator.remove();
        }
    }

    public DiskStorage getDiskStorage() {
        return diskStorage;
    }

    /**
     * Throws FileNotFoundException when the appending stream cannot be opened. Each event in
     * eventList must be of the event class that matches sensor, or the cast in the loop below
     * fails.
     */
    public void writeToCSV(Calendar calendar, Sensor sensor, ArrayList<BandSensorEvent> eventList, boolean bandIsWorn) throws FileNotFoundException {

        File file = diskStorage.createRawDataFile(calendar, sensor);

        // This must be read before the stream is opened, because FileOutputStream creates the
        // file. Checking afterwards would always find a file, and no header would ever be written.
        boolean new_file = !file.exists();
        // A cached writer is replaced when its file has gone, for example after flagForUpload has
        // moved the day folder. The new file then also gets a header because new_file is true.
        if (!file.exists() || this.getPrintWriter(file) == null) {
            if (this.getPrintWriter(file) != null) {
                this.getPrintWriter(file).close();
            }
            this.putPrintWriter(file, new FileOutputStream(file, true));
        }

        if (new_file) {
            this.writeHeader(file, sensor);
        }

        switch(sensor)
        {
            case ACCELEROMETER:
                for (BandSensorEvent event : eventList) {
                    BandAccelerometerEvent accelerometerEvent = (BandAccelerometerEvent) event;
                    this.writeRow(file, "%d,%f,%f,%f",
                            accelerometerEvent.getTimestamp(),
                            accelerometerEvent.getAccelerationX(),
                            accelerometerEvent.getAccelerationY(),
                            accelerometerEvent.getAccelerationZ());
                }
                break;
            case GYROSCOPE:
                for (BandSensorEvent event : eventList) {
                    BandGyroscopeEvent gyroscopeEvent = (BandGyroscopeEvent) event;
                    // band_worn comes from the bandIsWorn argument, so every row in one batch gets
                    // the same value.
                    this.writeRow(file, "%d,%f,%f,%f,%f,%f,%f,%b",
                            gyroscopeEvent.getTimestamp(),
                            gyroscopeEvent.getAccelerationX(),
                            gyroscopeEvent.getAccelerationY(),
                            gyroscopeEvent.getAccelerationZ(),
                            gyroscopeEvent.getAngularVelocityX(),
                            gyroscopeEvent.getAngularVelocityY(),
                            gyroscopeEvent.getAngularVelocityZ(),
                            bandIsWorn);
                }
                break;
            case HEART_RATE:
                for (BandSensorEvent event : eventList) {
                    BandHeartRateEvent heartRateEvent = (BandHeartRateEvent) event;
                    this.writeRow(file, "%d,%d,%s",
                            heartRateEvent.getTimestamp(),
                            heartRateEvent.getHeartRate(),
                            heartRateEvent.getQuality().toString());
                }
                break;
            case GSR:
                for (BandSensorEvent event : eventList) {
                    BandGsrEvent gsrEvent = (BandGsrEvent) event;
                    this.writeRow(file, "%d,%d",
                            gsrEvent.getTimestamp(),
                            gsrEvent.getResistance());
                }
                break;
            case SKIN_TEMP:
                for (BandSensorEvent event : eventList) {
                    BandSkinTemperatureEvent skinTemperatureEvent = (BandSkinTemperatureEvent) event;
                    this.writeRow(file, "%d,%f",
                            skinTemperatureEvent.getTimestamp(),
                            skinTemperatureEvent.getTemperature());
                }
                break;
            case CALORIES:
                for (BandSensorEvent event : eventList) {
                    BandCaloriesEvent caloriesEvent = (BandCaloriesEvent) event;
                    // getCalories can throw InvalidBandVersionException; the row for that event is
                    // skipped and the loop goes on to the next event.
                    try {
                        this.writeRow(file, "%d,%d,%d",
                                caloriesEvent.getTimestamp(),
                                caloriesEvent.getCalories(),
                                caloriesEvent.getCaloriesToday());
                    }
                    catch (InvalidBandVersionException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        // The writer stays open between batches, so the flush is what pushes this batch's rows to
        // disk.
        this.flush(file);
    }

}

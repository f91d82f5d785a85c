/*
 * Writes each sensor batch to CSV, together with the current date and whether the band is worn. It
 * uses a CsvWriter that onCreate obtains and onDestroy closes, so onCreate must run before any
 * batch arrives.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.adapter;

import android.content.Context;

import com.microsoft.band.sensors.BandSensorEvent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandBaseService;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk.CsvWriter;

public abstract class LoggingAdapter extends BaseAdapter {
    /*
     -------------------------
     Attributes
     -------------------------
     */

    private CsvWriter csvWriter;

    /*
     -------------------------
     Methods
     -------------------------
     */

    @Override
    public void onCreate(BandBaseService service, Context context) {
        super.onCreate(service, context);
        csvWriter = CsvWriter.getCSVWriter(context);
        // Base directories are created up front, so the first writeToCSV call finds them in place.
        csvWriter.getDiskStorage().createBaseDirs();
    }

    @Override
    public void onDataSensed(Sensor sensor, ArrayList<BandSensorEvent> eventData) {
        try {
            Calendar currentDate = Calendar.getInstance();
            // Wear state is asked of the service for every batch, so each batch records contact as
            // it stood on arrival.
            boolean bandWorn = getService().isBandWorn();
            csvWriter.writeToCSV(currentDate, sensor, eventData, bandWorn);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        csvWriter.closeAllWriters();
    }
}

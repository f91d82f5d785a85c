/*
 * Base for adapters that the band service feeds. onCreate stores the service and context, which
 * the final getters return. Subclasses implement onDataSensed, called for each sensor batch, and
 * onDestroy for teardown.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.adapter;

import android.content.Context;

import com.microsoft.band.sensors.BandSensorEvent;

import java.util.ArrayList;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandBaseService;

public abstract class BaseAdapter {

    /*
     -------------------------
     Attributes
     -------------------------
     */
    private Context context;
    private BandBaseService service;
    /*
     -------------------------
     Getter & Setter Methods
     -------------------------
     */
    public final Context getContext() {
        return this.context;
    }

    public final BandBaseService getService() {
        return this.service;
    }
    /*
     -------------------------
     Methods
     -------------------------
     */
    public void onCreate(BandBaseService service, Context context){
        // Subclasses that override onCreate must call this first; until it runs, getService and
        // getContext return null.
        this.service = service;
        this.context = context;
    }

    public abstract void onDataSensed(Sensor sensor, ArrayList<BandSensorEvent> eventData);

    public abstract void onDestroy();
}

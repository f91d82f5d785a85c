/*
 * Receives each batch of band sensor events, tagged with the Sensor that produced it.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service;

import com.microsoft.band.sensors.BandSensorEvent;

import java.util.ArrayList;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;

public interface DataSensingListener {

    void onDataSensed(Sensor sensor, ArrayList<BandSensorEvent> eventData);
}

/*
 * Robolectric tests of the map screen. The app's navigator opens CoreMapActivity for an address,
 * and the test hands the screen a GoogleMap built by StandInMap, then checks the marker, info
 * window and camera the screen sets once the address is geocoded. DeviceGeocoder is installed as
 * the Geocoder shadow through @Config and answers from one known postcode. While its static latch
 * is set, it blocks each lookup, so the second test can see the screen return before the answer
 * comes. StandInMap builds the map and the camera update factory on dynamic proxies that write
 * each call into fields the tests assert on.
 */
package com.belbemex.patientportal;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.ui.CoreMapActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The map screen: an address geocoded, its marker and the camera on it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = MapTest.DeviceGeocoder.class)
public class MapTest {

    @Test
    public void mapScreenShowsTheAddressWithAMarker() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        // what the address button asks for
        CoreApplication.getInstance().getActivityNavigator().openMap(home, "1 High Street, Leeds", "LS1 4AP");
        // The intent the home screen started; it has to name CoreMapActivity.
        Intent intent = PatientLettersTest.next(home);
        assertEquals(CoreMapActivity.class.getName(), intent.getComponent().getClassName());
        CoreMapActivity screen = Robolectric.buildActivity(CoreMapActivity.class, intent).setup().get();
        assertEquals("1 High Street, Leeds", ((TextView) screen.findViewById(R.id.mapAddressText)).getText().toString());

        // Play services, which would hand the fragment its map, is not on this host: the map is a stand-in
        StandInMap map = new StandInMap();
        // onMapReady is called by hand with the proxy-backed map, and the marker is awaited
        // because the geocoded answer arrives later.
        screen.onMapReady(map.map);
        ScreenText.await(() -> !map.markers.isEmpty(), 5000);
        assertEquals(1, map.markers.size());
        assertEquals("LS1 4AP", map.markers.get(0).getTitle());
        // These must equal the coordinates DeviceGeocoder returns, within 1e-6.
        assertEquals(53.7965, map.markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(-1.5478, map.markers.get(0).getPosition().longitude, 1e-6);
        assertTrue(map.infoWindowShown);
        // The camera must be centred on the marker's own position at zoom 10.
        assertEquals(map.markers.get(0).getPosition(), map.camera.target);
        assertEquals(10f, map.camera.zoom, 0f);
    }

    @Test
    public void aSlowLookupLeavesTheScreenFreeUntilItAnswers() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        CoreApplication.getInstance().getActivityNavigator().openMap(home, "1 High Street, Leeds", "LS1 4AP");
        CoreMapActivity screen = Robolectric.buildActivity(CoreMapActivity.class, PatientLettersTest.next(home)).setup().get();
        StandInMap map = new StandInMap();
        // A latch with count 1 holds every lookup until countDown runs or two seconds pass.
        DeviceGeocoder.network = new CountDownLatch(1);
        try {
            // the network has not answered yet: the map is ready and the screen is back at once
            screen.onMapReady(map.map);
            // The list is still empty right after onMapReady returns, so the screen did not wait
            // for the lookup.
            assertTrue(map.markers.isEmpty());
        } finally {
            // Released in finally, so the held lookup goes on at once instead of waiting out its
            // timeout.
            DeviceGeocoder.network.countDown();
        }
        ScreenText.await(() -> !map.markers.isEmpty(), 5000);
        assertEquals("LS1 4AP", map.markers.get(0).getTitle());
    }

    /** The device's geocoder (a platform service, absent on this host): a small gazetteer of UK postcodes. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /** While set, each lookup waits (up to 2 s) for the network to answer. */
        static CountDownLatch network;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws InterruptedException {
            if (network != null) {
                // The result of await is ignored, so after two seconds the lookup goes ahead even
                // without a countDown.
                network.await(2, TimeUnit.SECONDS);
            }
            // The name is trimmed and upper-cased in the UK locale, so letter case and surrounding
            // spaces do not matter; any other name yields an empty list and no marker.
            if (!"LS1 4AP".equals(name.trim().toUpperCase(Locale.UK))) {
                return Collections.emptyList();
            }
            Address found = new Address(Locale.UK);
            found.setPostalCode("LS1 4AP");
            found.setLatitude(53.7965);
            found.setLongitude(-1.5478);
            return Collections.singletonList(found);
        }
    }

    /** A GoogleMap whose delegate records the markers and the camera moves. */
    static final class StandInMap {
        /**
         * Written by the proxy handlers in the constructor; the tests read these fields directly.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        CameraPosition camera;
        boolean infoWindowShown;
        final GoogleMap map;

        StandInMap() {
            // newCameraPosition is answered by wrapping its argument, so a camera update handed to
            // the map carries the CameraPosition itself, which the animateCamera and moveCamera
            // branch below unwraps into camera.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, args) ->
                    "newCameraPosition".equals(name) ? ObjectWrapper.wrap(args[0]) : null));
            // This one marker proxy is returned for every addMarker call; a call named zzB sets
            // infoWindowShown, and every other call gets null or a default.
            zzx marker = proxy(zzx.class, (name, args) -> {
                if ("zzB".equals(name)) {
                    infoWindowShown = true;
                }
                return null;
            });
            // The map delegate keeps each added MarkerOptions and the position from either camera
            // call; other calls get null or a default.
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
                if ("addMarker".equals(name)) {
                    markers.add((MarkerOptions) args[0]);
                    return marker;
                }
                if ("animateCamera".equals(name) || "moveCamera".equals(name)) {
                    camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                }
                return null;
            }));
        }

        /**
         * Receives the method's name and arguments and returns its result.
         */
        interface Call {
            Object on(String name, Object[] args);
        }

        @SuppressWarnings("unchecked")
        private static <T> T proxy(Class<T> type, Call call) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
                Object result = call.on(m.getName(), a);
                // A proxy whose handler returns null for a primitive return type throws, so the
                // default is read from a new one-element array instead: false for a boolean
                // method, 0 for an int method.
                if (result == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class) {
                    return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(m.getReturnType(), 1), 0);
                }
                return result;
            });
        }
    }
}

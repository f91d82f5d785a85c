/*
 * Shows a map marked at an address passed in the intent. onCreate adds the map layout, asks the
 * map fragment for its map asynchronously and reads the postcode and formatted address extras.
 * When the map is ready, it geocodes the postcode on a worker thread, or the formatted address
 * when there is no postcode. Back on the main thread it places a titled marker and animates the
 * camera to the first match, or shows a toast when nothing is found.
 */
package com.belbemex.core.ui;


import com.belbemex.core.R;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class CoreMapActivity extends CorePortalBaseActivity implements OnMapReadyCallback {
	private TextView addressView;
	/**
	 * readIntentExtras runs after initMap in onCreate but before the asynchronous map callback can
	 * arrive, so the geocoding sees these values.
	 */
	private String formattedAddress = null;
	private String postcode = null;
	private GoogleMap map = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.mapLayout, null);
		getContentLayout().addView(layout);

		// Any failure while setting up the map, such as a missing fragment, is printed and the
		// activity carries on without a map.
		try {
			initMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		readIntentExtras();
	}
	
	private void readIntentExtras() {
		addressView = (TextView)findViewById(R.id.mapAddressText);
		Intent intent = getIntent();
		postcode = intent.getStringExtra("postcode");
		formattedAddress = intent.getStringExtra("formattedAddress");
		if(addressView != null && formattedAddress != null)
			addressView.setText(formattedAddress);
	}
	
	private void initMap() {
		// Requests the map only while none has been delivered.
		if (map == null) {
			MapFragment mapFrag = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.mapFragment);

			mapFrag.getMapAsync(this);
		}
	}
	
	/**
	 * Runs only from onMapReady, so map is set before the marker and camera calls below. The
	 * lookup goes over the network, so it runs off the main thread and the map is updated back on
	 * it.
	 */
	private void showLocation() {
		Geocoder coder = new Geocoder(this);

		new Thread(() -> {
			List<Address> addresses = null;

			// Asks for at most one result. An I/O failure leaves the list null, which is handled
			// the same as not found.
			try {
				if (postcode != null) {
					addresses = coder.getFromLocationName(postcode, 1);
				} else {
					addresses = coder.getFromLocationName(formattedAddress, 1);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			List<Address> found = addresses;
			runOnUiThread(() -> {
				if (found != null && !found.isEmpty()) {
					double latitude = found.get(0).getLatitude();
					double longitude = found.get(0).getLongitude();

					MarkerOptions options = new MarkerOptions().position(
							new LatLng(latitude, longitude));

					// The marker title follows the same preference as the lookup: postcode first,
					// then the formatted address.
					if (postcode != null)
						options.title(postcode);
					else if (formattedAddress != null)
						options.title(formattedAddress);

					map.addMarker(options).showInfoWindow();

					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(latitude, longitude)).zoom(10).build();

					map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} else {
					Toast.makeText(this, "Sorry, unable to find location.",
							Toast.LENGTH_SHORT).show();
				}
			});
		}).start();
	}

	@Override
	public void onMapReady(GoogleMap map) {

		// Stored before the null check, so the field is null when no map was delivered.
		this.map = map;

		if (map == null)
			Toast.makeText(getApplicationContext(),
					"Sorry! Unable to create maps", Toast.LENGTH_SHORT).show();
		else {
			showLocation();
		}
	}
}

/*
 * Shows an about screen with six logo images and six tappable link rows. onAttach takes the
 * activity as the AboutHost, and onCreateView then binds the views, pairs each logo view with a
 * drawable resource, scales every drawable to the screen width and attaches the click listeners.
 * Scaled bitmaps are cached by resource id on the fragment instance, so a view rebuilt for the
 * same instance reuses them instead of decoding again. Tapping a link row passes a fixed address
 * to the host's openUrl, and each resume is reported to the host through onFragmentResumed.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

import java.util.HashMap;
import java.util.Map;

public class EpilepsyAboutFragment extends Fragment implements View.OnClickListener{

	private ImageView hospitalImage, careAllianceImage, vendorImage, universityImage, developerImage, innovateImage;
	private LinearLayout hospitalUrlLayout, vendorUrlLayout, universityUrlLayout, developerUrlLayout, careAllianceUrlLayout, innovateUrlLayout;
	private AboutHost host;

	/**
	 * Keyed by the ImageView objects from bindViews, so the map is only valid for the current view
	 * hierarchy; each value is the drawable resource id shown in that view.
	 */
	private HashMap<ImageView, Integer> imageResourceIds = new HashMap<>();
	/**
	 * Full-size bitmap decoded for each drawable resource id, stored next to its scaled copy.
	 */
	private HashMap<Integer, Bitmap> decodedBitmaps = new HashMap<>();
	/**
	 * Scaled result for each resource id; because it lives on the fragment instance, it outlasts a
	 * single view hierarchy.
	 */
	private HashMap<Integer, Bitmap> scaledBitmaps = new HashMap<>();
	private int screenWidth;

	public static EpilepsyAboutFragment newInstance(){
		EpilepsyAboutFragment fragment = new EpilepsyAboutFragment();
		return fragment;
	}

	private void bindViews(View rootView){
		careAllianceUrlLayout = (LinearLayout) rootView.findViewById(R.id.llECAUrl);
		vendorUrlLayout = (LinearLayout) rootView.findViewById(R.id.llGraphnetUrl);
		hospitalUrlLayout = (LinearLayout) rootView.findViewById(R.id.llPooleUrl);
		universityUrlLayout = (LinearLayout) rootView.findViewById(R.id.llKentUrl);
		developerUrlLayout = (LinearLayout) rootView.findViewById(R.id.llBelbemexUrl);
		innovateUrlLayout = (LinearLayout) rootView.findViewById(R.id.llInnovateUrl);

		hospitalImage = (ImageView) rootView.findViewById(R.id.ivPooleHospital);
		careAllianceImage = (ImageView) rootView.findViewById(R.id.ivECA);
		universityImage = (ImageView) rootView.findViewById(R.id.ivUniversityOfKent);
		vendorImage = (ImageView) rootView.findViewById(R.id.ivGraphnet);
		developerImage = (ImageView) rootView.findViewById(R.id.ivBelbemex);
		innovateImage = (ImageView) rootView.findViewById(R.id.ivInnovate);
	}

	private void mapImagesToResources() {
		// Cleared first because a recreated view brings new ImageView keys; without this, the old
		// views would stay in the map and loadImages would still set bitmaps on them.
		imageResourceIds.clear();
		imageResourceIds.put(careAllianceImage, R.drawable.img_eca_about);
		imageResourceIds.put(hospitalImage, R.drawable.img_poole_hospital_about);
		imageResourceIds.put(universityImage, R.drawable.img_university_of_kent_about);
		imageResourceIds.put(vendorImage, R.drawable.img_graphnet_about);
		imageResourceIds.put(developerImage, R.drawable.img_belbemex_systems_about);
		imageResourceIds.put(innovateImage, R.drawable.img_innovate_uk_about);
	}

	// Scales each logo to the screen width, keeping its aspect ratio, and caches the result
	private void loadImages() {
		System.gc();
		screenWidth = getScreenWidth();

		if(imageResourceIds != null && !imageResourceIds.isEmpty()) {
			for(Map.Entry<ImageView, Integer> imageResourceEntry : imageResourceIds.entrySet()) {

				// The lookup is by resource id alone, so a cached bitmap is reused at whatever
				// width it was first scaled to.
				Bitmap scaledBitmap = scaledBitmaps.get(imageResourceEntry.getValue());
				if(scaledBitmap == null) {
					Bitmap decodedBitmap = BitmapFactory.decodeResource(getResources(), imageResourceEntry.getValue());
					decodedBitmaps.put(imageResourceEntry.getValue(), decodedBitmap);
					int bitmapOriginalWidth = decodedBitmap.getWidth();
					int bitmapOriginalHeight = decodedBitmap.getHeight();
					// Example: a screen 1080 px wide and a 700x333 image give a factor of about
					// 1.5429 and a height of about 513.77, which the cast below truncates to 513.
					float scaleFactor = (float)screenWidth/(float)bitmapOriginalWidth;
					float bitmapScaledHeight = bitmapOriginalHeight * scaleFactor;
					scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap,screenWidth,(int)bitmapScaledHeight  , true);
					scaledBitmaps.put(imageResourceEntry.getValue(), scaledBitmap);
					imageResourceEntry.getKey().setImageBitmap(scaledBitmap);
				} else {
					imageResourceEntry.getKey().setImageBitmap(scaledBitmap);
				}
			}

		}

	}
	/**
	 * Reads widthPixels of the activity's default display, so the fragment must be attached; the
	 * value follows the current orientation.
	 */
	private int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	private void setClickListeners(){
		careAllianceUrlLayout.setOnClickListener(this);
		vendorUrlLayout.setOnClickListener(this);
		hospitalUrlLayout.setOnClickListener(this);
		universityUrlLayout.setOnClickListener(this);
		developerUrlLayout.setOnClickListener(this);
		innovateUrlLayout.setOnClickListener(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement AboutHost, or this cast throws ClassCastException when
		// the fragment attaches.
		host = (AboutHost) getActivity();
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by reference with each bound row, and each row hands its
		// own fixed address to the host; a click on any other view does nothing.
		if(v == hospitalUrlLayout){
			host.openUrl("http://www.clinic.example");
		} else if(v == universityUrlLayout){
			host.openUrl("https://www.research-partner.example");
		} else if(v == vendorUrlLayout){
			host.openUrl("http://www.records-vendor.example");
		} else if(v == developerUrlLayout){
			host.openUrl("http://www.software-vendor.example");
		} else if(v == innovateUrlLayout){
			host.openUrl("https://www.gov.uk/government/organisations/innovate-uk");
		} else if(v == careAllianceUrlLayout){
			host.openUrl("http://www.charity-partner.example/");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ep_about, container, false);
		// The order matters: the map keys are the views bound here, loadImages reads that map and
		// needs the attached activity for the width, and the listeners need the bound rows.
		bindViews(rootView);
		mapImagesToResources();
		loadImages();
		setClickListeners();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes this fragment to the host on every resume.
		host.onFragmentResumed(this);
	}

	/**
	 * The host activity must provide both callbacks: the resume notice and the opening of a link
	 * address.
	 */
	public interface AboutHost {
		void onFragmentResumed(EpilepsyAboutFragment fragment);
		void openUrl(String url);
	}
}

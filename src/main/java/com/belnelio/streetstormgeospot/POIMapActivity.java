/*
 * Shows POIs as markers on a Google map. If the intent carries a POI_ID, only that POI is shown;
 * otherwise every stored POI is. A background task builds one MarkerOptions per POI and publishes
 * each to onProgressUpdate, where the marker is added on the UI thread and the camera follows it.
 * The view therefore ends centered on the last POI at zoom 15.
 */
package com.belnelio.streetstormgeospot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class POIMapActivity extends FragmentActivity {
	GoogleMap googleMap;
	ArrayList<POI> pois = new ArrayList<POI>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		this.googleMap = supportMapFragment.getMap();
		
		Intent intent = getIntent();
		
		POIRegisterManager poiRegisterManager = POIRegisterManager.getInstance(getApplicationContext());
		
		// 999999 is the default for a missing extra, so an id equal to 999999 also falls into the
		// all-POIs branch.
		if(intent.getIntExtra("POI_ID", 999999) != 999999){
			this.pois.add(poiRegisterManager.getPoi(intent.getIntExtra("POI_ID", 999999)));
		} else {
			// This replaces the list created at the field, rather than adding to it.
			this.pois = POIRegisterManager.getInstance(getApplicationContext()).getPois();
		}
		
		new SpotOnTheMapTask().execute();
	}
	
	private class SpotOnTheMapTask extends AsyncTask<Void, MarkerOptions, Void>{
		@Override
		protected void onPreExecute() {
			// Clearing runs on the UI thread before any marker is published.
			googleMap.clear();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			for(int i = 0; i < pois.size(); i++){
				LatLng latlng = new LatLng(pois.get(i).getLat(), pois.get(i).getLon());
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latlng);
				markerOptions.title(pois.get(i).getType());
				// The snippet uses getLatXXX and getLonXXX, not the raw getLat/getLon values used
				// for the position.
				markerOptions.snippet("Шир:"+pois.get(i).getLatXXX()+" Дол:"+pois.get(i).getLonXXX()+" Направление:"+pois.get(i).getHeading());
				
				// Markers are handed to onProgressUpdate because map calls must run on the UI
				// thread.
				publishProgress(markerOptions);
			}
			
			return null;
		}
		
		@Override
        protected void onProgressUpdate(MarkerOptions... pMarkerOptions) {
			MarkerOptions markerOptions = pMarkerOptions[0];
			googleMap.addMarker(markerOptions);
			// moveCamera right after animateCamera jumps to the marker at zoom 15, so each new
			// marker takes over the view.
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerOptions.getPosition()));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), 15));
		}
	}
}

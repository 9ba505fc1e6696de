/*
 * Shows the start screen, takes GPS fixes and passes each one both to lastLocation and to
 * DetectionPoi, whose listener fills or clears the list of detected POIs. The mark button stores a
 * POI at lastLocation through POIRegisterManager once the user picks a type, then opens
 * SpeedLimitDialog. The other three buttons start the list, map and settings screens. Location
 * updates are requested in onCreate and again after the permission answer, and onDestroy removes
 * them.
 */
package com.belnelio.streetstormgeospot;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelio.streetstormgeospot.DetectionSignal.DetectionInformation;
import com.belnelio.streetstormgeospot.DetectionSignal.DetectionPoi;
import com.belnelio.streetstormgeospot.DetectionSignal.DetectionPoiAdapter;
import com.belnelio.streetstormgeospot.DetectionSignal.DetectionSignalListener;

/**
 * Start screen: marks a POI at the last GPS fix, warns of stored POIs ahead and opens the other
 * screens.
 */
public class MainActivity extends Activity implements View.OnClickListener, LocationListener {

    Button   buttonMark;
    Button   buttonList;
    Button   buttonMap;
    Button   buttonSetting;
    ListView listViewDetectedPoi;

    LocationManager locationManager;
    /**
     * Null until the first fix arrives. The mark button checks it before it stores anything.
     */
    Location        lastLocation;
    DetectionPoi    detectionPoi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        buttonMark          = findViewById(R.id.buttonMark);
        buttonList          = findViewById(R.id.buttonList);
        buttonMap           = findViewById(R.id.buttonMap);
        buttonSetting       = findViewById(R.id.buttonSetting);
        listViewDetectedPoi = findViewById(R.id.listViewDetectedPoi);

        buttonMark.setOnClickListener(this);
        buttonList.setOnClickListener(this);
        buttonMap.setOnClickListener(this);
        buttonSetting.setOnClickListener(this);

        detectionPoi = new DetectionPoi(this);
        // Each detection swaps in a new adapter built from that detection's information. A release
        // sets the adapter to null, which empties the list; the tests check for exactly that null.
        detectionPoi.setDetectionListener(new DetectionSignalListener() {
            @Override
            public void onDetectedSignal(DetectionInformation detectionInformation) {
                listViewDetectedPoi.setAdapter(new DetectionPoiAdapter(MainActivity.this, detectionInformation));
            }

            @Override
            public void onReleasedSignal() {
                listViewDetectedPoi.setAdapter(null);
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location for the fixes, the phone number for PrivateInformation's SIM fallback.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            // Asks for both permissions whenever either one is missing. onRequestPermissionsResult
            // ignores this request code.
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_NUMBERS }, 0);
        }
        // Runs here as well so that updates start at once when location is already granted.
        // Without the grant, the check inside skips the call and the permission callback tries
        // again.
        requestLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores requestCode and grantResults and checks the permission again itself. A denial
        // therefore leaves the activity with no updates and no message.
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses the GPS provider only, with a minimum of 1000 ms between fixes. The minimum
            // distance of 0 means a fix is delivered even when the device has not moved.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that fixes stop reaching this destroyed activity and
        // its DetectionPoi.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before detection runs, so the mark button always uses the newest fix.
        lastLocation = location;
        detectionPoi.executeDetection(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.buttonMark:
                // Before any fix arrives, marking only shows a toast and stores nothing.
                if (lastLocation == null) {
                    Toast.makeText(this, "Нет сигнала GPS", Toast.LENGTH_SHORT).show();
                    break;
                }
                new AlertDialog.Builder(this)
                        .setTitle("Выберите тип метки")
                        .setItems(R.array.poi_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position in the same poi_type array the dialog
                                // lists, so the stored type is that entry's own text.
                                markPoi(getResources().getStringArray(R.array.poi_type)[which]);
                            }
                        })
                        .show();
                break;
            case R.id.buttonList:
                startActivity(new Intent(this, POIListActivity.class));
                break;
            case R.id.buttonMap:
                startActivity(new Intent(this, POIMapActivity.class));
                break;
            case R.id.buttonSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    // Stores the POI at the last fix, then SpeedLimitDialog adds its limit.
    private void markPoi(String type) {
        PrivateInformation privateInformation = new PrivateInformation(getApplicationContext());
        POIRegisterManager poiRegisterManager = POIRegisterManager.getInstance(getApplicationContext());
        // The POI takes its position from the last fix, not from a fresh one. The tests expect the
        // fix's bearing, for example 90, to come back as the heading.
        poiRegisterManager.setPoiWithLocation(lastLocation);
        poiRegisterManager.setPoiType(type);
        poiRegisterManager.setPrivate(privateInformation.getUserName(), privateInformation.getUserPhone());
        poiRegisterManager.savePoiPermanent();

        // The POI is already saved at this point. The dialog receives only the type.
        SpeedLimitDialog.newInstance(type).show(getFragmentManager(), "SpeedLimitDialog");
    }
}

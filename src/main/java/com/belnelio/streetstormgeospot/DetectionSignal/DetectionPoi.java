/*
 * Checks a location fix against nearby stored POIs and tells a listener when one or more lie
 * ahead. executeDetection loads candidates from SQLiteHelper and keeps those that pass distance
 * and heading tests. It fills a DetectionInformation with them and fires onDetectedSignal. A
 * shared static flag remembers the previous outcome, so onReleasedSignal fires only on the first
 * empty pass after a detected one.
 */
package com.belnelio.streetstormgeospot.DetectionSignal;

import android.content.Context;
import android.location.Location;

import com.belnelio.streetstormgeospot.POI;
import com.belnelio.streetstormgeospot.SQLiteHelper;

import java.util.ArrayList;

public class DetectionPoi implements DetectionSignal {

    /**
     * Static, so the detected state is shared by every instance rather than kept per object.
     */
    private static boolean isDetected = false;
    Context gContext;

    DetectionSignalListener gDetectionSignalListener;

    public DetectionPoi() {
    }

    public DetectionPoi(Context context) {
        gContext = context;
    }

    public void setDetectionListener(DetectionSignalListener eventListener) {
        gDetectionSignalListener = eventListener;
    }

    public void executeDetection(Location location) {

        // Without a context no database can be opened, so the no-argument constructor yields a
        // detector that does nothing.
        if (gContext != null) {
            // speed is in m/s; skip detection below 15 km/h
            if ((location.getSpeed() * 3.6) < 15.0) {
                return;
            }
            DetectionInformation detectionInformation = new DetectionInformation();
            SQLiteHelper sqLiteHelper = new SQLiteHelper(gContext);
            // 0.005 is the search radius passed to selectNearPois, in the same units as the
            // latitude and longitude.
            ArrayList<POI> pois = sqLiteHelper.selectNearPois(location.getLatitude(), location.getLongitude(), 0.005);
            Location targetLocation = new Location("");
            float distance;
            float bearing;
            float bearingOffset;
            for (int i = 0; i < pois.size(); i++) {
                targetLocation.setLatitude(pois.get(i).getLat());
                targetLocation.setLongitude(pois.get(i).getLon());
                distance = location.distanceTo(targetLocation);
                bearing = location.bearingTo(targetLocation);
                bearingOffset = angleBetween(bearing, pois.get(i).getHeading());
                // A POI is kept when it is between 30 and 500 m away. The direction of travel must
                // be within 15° of the POI heading. The POI must also lie within 15° of that
                // heading as seen from here.
                if (distance > 30 && distance < 500 && angleBetween(location.getBearing(), pois.get(i).getHeading()) < 15 && bearingOffset < 15 ) {
                    pois.get(i).setDistance(distance);
                    // Overwrites the POI's own heading with the offset, which the adapter later
                    // uses to rotate its arrow.
                    pois.get(i).setHeading((int) bearingOffset);
                    detectionInformation.addPoi(pois.get(i));
                }
            }

            if (detectionInformation.getCount() > 0) {
                isDetected = true;
                gDetectionSignalListener.onDetectedSignal(detectionInformation);
            } else {
                // Release is reported only on the change from detected to not detected, not on
                // every empty pass.
                if (isDetected) {
                    gDetectionSignalListener.onReleasedSignal();
                }
                isDetected = false;
            }
        }
    }

    // The angle between two bearings, taken across north, so 0..180; bearingTo's -180..180 and a
    // 0..360 heading are both accepted.
    private static float angleBetween(float bearing, float heading) {
        // Example: bearing 10 and heading 350 give (10 - 350 + 540) % 360 = 200, and |200 - 180| =
        // 20.
        return Math.abs((bearing - heading + 540) % 360 - 180);
    }
}

/*
 * Contract for detectors that take location fixes and report to a listener.
 */
package com.belnelio.streetstormgeospot.DetectionSignal;

import android.location.Location;

public interface DetectionSignal {
    public void executeDetection(Location location);
    public void setDetectionListener(DetectionSignalListener eventListener);
}

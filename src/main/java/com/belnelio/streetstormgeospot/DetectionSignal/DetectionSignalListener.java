/*
 * Callbacks for a detection with its POIs, and for its release.
 */
package com.belnelio.streetstormgeospot.DetectionSignal;

public abstract class DetectionSignalListener {
    public abstract void onDetectedSignal(DetectionInformation detectionInformation);

    public abstract void onReleasedSignal();
}

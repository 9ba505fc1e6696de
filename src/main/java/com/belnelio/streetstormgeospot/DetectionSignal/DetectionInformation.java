/*
 * Holds the points of interest (POIs) found by one detection pass. A pass counts as detected
 * whenever the list is non-empty.
 */
package com.belnelio.streetstormgeospot.DetectionSignal;

import com.belnelio.streetstormgeospot.POI;

import java.util.ArrayList;

public class DetectionInformation {
    ArrayList<POI> gPois = new ArrayList<POI>();

    public boolean isDetected() {
        if (getCount()>0) {
            return true;
        } else {
            return false;
        }
    }

    public int getCount(){
        return gPois.size();
    }

    public ArrayList<POI> getPois(){
        // Returns the live list rather than a copy, so changes made through it change the count.
        return gPois;
    }

    public void addPoi(POI addPoi){
        gPois.add(addPoi);
    }

    public POI getPoi(int index){
        return gPois.get(index);
    }

    public void removePoi(POI rPoi){
        gPois.remove(rPoi);
    }

    public void updatePoi(POI rPoi){

    }
}

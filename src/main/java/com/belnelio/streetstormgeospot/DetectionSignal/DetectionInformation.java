package com.belnelio.streetstormgeospot.DetectionSignal;

import com.belnelio.streetstormgeospot.POI;

import java.util.ArrayList;

/**
 * Holds the POIs matched in one detection pass; detected means at least one POI was added.
 */
public class DetectionInformation {
    ArrayList<POI> gPoi = new ArrayList<POI>();

    public boolean isDetected() {
        if (getCount()>0) {
            return true;
        } else {
            return false;
        }
    }

    public int getCount(){
        return gPoi.size();
    }

    /**
     * Returns the live list, so callers that modify it change this object's contents.
     */
    public ArrayList<POI> getPois(){
        return gPoi;
    }

    public void addPoi(POI addPoi){
        gPoi.add(addPoi);
    }

    public POI getPoi(int index){
        return gPoi.get(index);
    }

    public void removePoi(POI rPoi){
        gPoi.remove(rPoi);
    }

    public void updatePoi(POI rPoi){

    }
}

/*
 * Holds one working POI and the Context used to reach SQLiteHelper, shared process-wide through a
 * single instance. Screens fill the working POI with setPoiWithLocation, setPoiType, setSpeedLimit
 * and setPrivate, then call savePoiPermanent. Edits load it with setPoi and then call
 * updatePoiPermanent. Every database method opens a new SQLiteHelper on the stored context.
 */
package com.belnelio.streetstormgeospot;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

public class POIRegisterManager {
	//Singleton instance
	private static POIRegisterManager poiRegisterManager = null;
	POI poi;
	Context context;
	
	/**
	 * Only the Context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static POIRegisterManager getInstance(Context context){
		if(poiRegisterManager == null){
			poiRegisterManager = new POIRegisterManager();
			poiRegisterManager.poi = new POI();
			poiRegisterManager.context = context;
		}
		
		return poiRegisterManager;
	}
	
	private POIRegisterManager(){
		//Private so that instances come only from getInstance.
	}
	
	public void setPoiWithLocation(Location location){
		this.poiRegisterManager.poi.setLat(location.getLatitude());
		this.poiRegisterManager.poi.setLon(location.getLongitude());
		// The float speed and bearing are cast to int, which truncates toward zero, so 12.9
		// becomes 12.
		this.poiRegisterManager.poi.setRegisterSpeed((int)location.getSpeed());
		this.poiRegisterManager.poi.setHeading((int)location.getBearing());
		// The speed limit is overwritten with 999 each time a location is applied, so
		// setSpeedLimit must be called after this to keep a chosen value.
		this.poiRegisterManager.poi.setSpeedLimit(999);
	}
	
	public void setPoiType(String type){
		this.poiRegisterManager.poi.setType(type);
	}
	
	public void setSpeedLimit(int speedLimit){
		this.poiRegisterManager.poi.setSpeedLimit(speedLimit);
	}
	
	public void setPrivate(String name, String phone){
		this.poiRegisterManager.poi.setUser(name);
		this.poiRegisterManager.poi.setUserPhone(phone);
	}
	
	public void savePoiPermanent(){
		SQLiteHelper dbHelper = new SQLiteHelper(this.context);
		// The id from the inserted record is copied back, so getPoiId returns the new id after
		// saving.
		this.poiRegisterManager.poi.setId(dbHelper.insertPoi(this.poiRegisterManager.poi).getId());
	}
	
	public void updatePoiPermanent(){
		SQLiteHelper dbHelper = new SQLiteHelper(this.context);
		dbHelper.updatePoi(this.poiRegisterManager.poi);
	}
	
	public void updatePoiPermanentAsUploadedStatus(int id){
		SQLiteHelper dbHelper = new SQLiteHelper(this.context);
		dbHelper.updatePoiAsUploadedStatus(id);
	}
	
	/**
	 * User, user phone and any fields not copied here keep whatever the working POI held before.
	 */
	public void setPoi(POI poi){
		this.poiRegisterManager.poi.setId(poi.getId());
		this.poiRegisterManager.poi.setLat(poi.getLat());
		this.poiRegisterManager.poi.setLon(poi.getLon());
		this.poiRegisterManager.poi.setSpeedLimit(poi.getSpeedLimit());
		this.poiRegisterManager.poi.setHeading(poi.getHeading());
		this.poiRegisterManager.poi.setType(poi.getType());
		this.poiRegisterManager.poi.setRegisterSpeed(poi.getRegisterSpeed());
		this.poiRegisterManager.poi.setMemo(poi.getMemo());
	}
	
	public int getPoiId(){
		return this.poiRegisterManager.poi.getId();
	}
	
	public ArrayList<POI> getPois(){
		SQLiteHelper dbHelper = new SQLiteHelper(this.context);
		return dbHelper.selectAllPois();
	}
	
	public void deletePoi(int poiId){
		SQLiteHelper dbHelper = new SQLiteHelper(this.context);
		dbHelper.deletePoi(poiId);
	}
	
	public POI getPoi(int poiId){
		SQLiteHelper dbHelper = new SQLiteHelper(this.context);
		return dbHelper.selectPoiWithId(poiId);
	}
}

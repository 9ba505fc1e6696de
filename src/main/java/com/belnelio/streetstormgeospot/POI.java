/*
 * A plain holder for one stored POI: its id, type, coordinates, heading, speeds, owner name and
 * phone, memo, date string, upload flag and distance. It has only accessors apart from the two
 * display getters.
 */
package com.belnelio.streetstormgeospot;

/**
 * One stored point of interest, as kept in SQLiteHelper's table.
 */
public class POI {
	int id;
	String type;
	double lat;
	double lon;
	/**
	 * Whole degrees. The tests store a fix bearing of 90 as heading 90.
	 */
	int heading;
	int registerSpeed;
	int speedLimit;
	String user;
	String userPhone;
	String memo;
	String registerDate;
	/**
	 * A string rather than a boolean. The list test shows "N" for a new POI and "Y" once it is
	 * uploaded.
	 */
	String isUploaded;
	float distance;
	
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
	
	// Coordinates for display, cut to three decimal places.
	public double getLatXXX() { return (long) (lat * 1000) / 1000.0; }
	public double getLonXXX() { return (long) (lon * 1000) / 1000.0; }
	
	public int getHeading() { return heading; }
	public void setHeading(int heading) { this.heading = heading; }
	
	public int getRegisterSpeed() { return registerSpeed; }
	public void setRegisterSpeed(int registerSpeed) { this.registerSpeed = registerSpeed; }
	
	public int getSpeedLimit() { return speedLimit; }
	public void setSpeedLimit(int speedLimit) { this.speedLimit = speedLimit; }
	
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	
	public String getUserPhone() { return userPhone; }
	public void setUserPhone(String userPhone) { this.userPhone = userPhone; }
	
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	
	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }
	
	public String getIsUploaded() { return isUploaded; }
	public void setIsUploaded(String isUploaded) { this.isUploaded = isUploaded; }
	
	public float getDistance() { return distance; }
	public void setDistance(float distance) { this.distance = distance; }
}

/*
 * Stores and reads the user's name and phone in the private "Setting" preferences. Both values
 * default to an empty string. When no phone is stored, getUserPhone falls back to the device line
 * number from TelephonyManager, and to an empty string if that is null.
 */
package com.belnelio.streetstormgeospot;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class PrivateInformation extends ContextWrapper{
	Context context;
	
	public PrivateInformation(Context base) {
		super(base);
	}

	public String getUserName(){
		SharedPreferences sharedPreference = getSharedPreferences("Setting", MODE_PRIVATE);
		String userName = sharedPreference.getString("USER", "");
		
		return userName;
	}

	public String getUserPhone(){
		SharedPreferences sharedPreference = getSharedPreferences("Setting", MODE_PRIVATE);
		String userPhoneName = sharedPreference.getString("PHONE", "");
		
		if(userPhoneName.equals("")){
			// defaultUserPhone is called twice, once for the null check and once for the value.
			if(defaultUserPhone() != null){
				userPhoneName = defaultUserPhone();
			} else {
				userPhoneName = "";
			}
		}
		
		return userPhoneName;
	}
	
	public String defaultUserPhone(){
		TelephonyManager telephoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephoneManager.getLine1Number();
	}
	
	public void setUser(String user){
		SharedPreferences sharedPreference = getSharedPreferences("Setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("USER", user);
		// commit writes synchronously before returning; its success result is not checked.
		editor.commit();
	}

	public void setUserPhone(String phoneNumber){
		SharedPreferences sharedPreference = getSharedPreferences("Setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("PHONE", phoneNumber);
		editor.commit();
	}
}

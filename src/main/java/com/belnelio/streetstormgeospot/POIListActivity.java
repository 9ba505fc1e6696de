/*
 * Shows the POIs stored through POIRegisterManager as a list. A long press opens a menu to delete
 * a POI or edit it in POIEditActivity, and a tap opens POIMapActivity for that POI. The upload
 * button posts the not yet uploaded POIs from a background task. The shared list `pois`, the
 * adapter holding the same list and `selectPoiItemPosition` tie these paths together: the chosen
 * row is stored first, then read later by the delete dialog callback or by onActivityResult.
 */
package com.belnelio.streetstormgeospot;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

public class POIListActivity extends ListActivity {
	List<POI> pois;
	POIsAdapter adapter;
	int selectPoiItemPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pois);
		
		// The adapter gets the same list object as `pois`, so removing or changing entries in
		// `pois` shows in the list once notifyDataSetChanged is called.
		POIRegisterManager poiRegisterManager = POIRegisterManager.getInstance(getApplicationContext());
		
		this.pois = poiRegisterManager.getPois();
		
		this.adapter = new POIsAdapter(this, this.pois);
		
		setListAdapter(adapter);
		
		// Registering the list view is what makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(getListView());
		
		Button buttonUpload = findViewById(R.id.buttonUpload);
		
		buttonUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAvailableInternet()){
					new WebConnectionAsyncTask().execute();
				} else {
					Toast.makeText(POIListActivity.this, "Проверьте доступные сети", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.poi_edit_menu, menu);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// The position must be stored here because the dialog's yes listener and onActivityResult
		// run later and have no access to `info`.
		this.selectPoiItemPosition = info.position;
		switch (item.getItemId()) {
		case R.id.delete_item:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Удалить");
			dialogBuilder.setMessage("Хотите удалить метку "+this.pois.get(this.selectPoiItemPosition).getType()+"?");
			dialogBuilder.setPositiveButton("ДА", yesButtonClickListener);
			dialogBuilder.setNegativeButton("НЕТ", null);
			dialogBuilder.show();
			break;
		case R.id.modify_item:
			Intent intent = new Intent(this, POIEditActivity.class);
			// The database id is passed, not the list position, so the edit screen can load the
			// record itself.
			intent.putExtra("POI_ID", this.pois.get(this.selectPoiItemPosition).getId());
			startActivityForResult(intent, 0);
			break;
		default:
			// Menu ids not handled here go to the superclass, whose return value is passed back.
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The edit and map launches both use request code 0, so any RESULT_OK with code 0 writes
		// into the row at `selectPoiItemPosition`; a missing speed limit extra becomes 0.
		if(requestCode == 0 && resultCode == RESULT_OK){
			// Only the in-memory POI changes; the list is not reloaded from POIRegisterManager.
			this.pois.get(this.selectPoiItemPosition).setType(data.getStringExtra("POI_TYPE"));
			this.pois.get(this.selectPoiItemPosition).setSpeedLimit(data.getIntExtra("POI_SPEED_LIMIT", 0));

			this.adapter.notifyDataSetChanged();
			setListAdapter(this.adapter);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		this.selectPoiItemPosition = position;
		
		Intent intent = new Intent(this, POIMapActivity.class);
		intent.putExtra("POI_ID", this.pois.get(this.selectPoiItemPosition).getId());
		startActivityForResult(intent, 0);
	}
	
    private boolean isAvailableInternet(){
    	return true;
    }
    
    /**
     * The record is deleted from the database by id first, then the same index is removed from
     * `pois`, which shifts later rows up one place.
     */
    private DialogInterface.OnClickListener yesButtonClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			POIRegisterManager poiRegisterManager = POIRegisterManager.getInstance(getApplicationContext());
			poiRegisterManager.deletePoi(pois.get(selectPoiItemPosition).getId());
			
			pois.remove(selectPoiItemPosition);
			
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
    };
	
	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground posts the data and
	 * returns how many ids were marked uploaded, and onPostExecute reports that count and closes
	 * the dialog.
	 */
	private class WebConnectionAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private ProgressDialog progressDialog;
		
		@Override
		protected Integer doInBackground(Void... params) {
			int resultCount = 0;
			
			try{
				String SERVER_URL = "https://www.upload-server.example/StreetStormGeoSpot/PoiUpload.act.php";

				URL url = new URL(SERVER_URL);
				
				// The body is built before the connection opens because its byte length is needed
				// for fixed length streaming.
				String param = getParameterByNotUploadPois(pois);
	
				HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				// The parameter is URL-encoded, so it is plain ASCII and its byte count equals its
				// character count.
				httpURLConnection.setFixedLengthStreamingMode(param.getBytes().length);
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
				PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
				out.print(param);
				// Closing the writer flushes the body, which must happen before the response is
				// read.
				out.close();
				
				Scanner inStream = new Scanner(httpURLConnection.getInputStream());
				String returnValue = "";
				// Lines are joined without separators, so the reply can only be split on '|', not
				// on line breaks.
				while(inStream.hasNextLine()){
					returnValue += inStream.nextLine();
				}
				
				// Each id the server echoes back is marked uploaded; a failed request leaves the
				// count at 0.
				resultCount = updateUploadStatus(returnValue);
				
				inStream.close();
				
			}catch(MalformedURLException ez){
				ez.printStackTrace();
			}catch(IOException eio){
				eio.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			return resultCount;
		}
		
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(POIListActivity.this, "", "Загрузка... Пожалуйста, подождите.");
		}
		
		protected void onPostExecute(Integer uploadedCount){
			// Zero covers both a server reply with no ids and a failed request.
			if(uploadedCount == 0){
				Toast.makeText(POIListActivity.this, "Не загружено. Метка задублирована.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(POIListActivity.this, uploadedCount + " меток загружено", Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}

		// Each not yet uploaded POI becomes a record starting with '$', its fields separated by '|'
		private String getParameterByNotUploadPois(List<POI> pois){
	        // For example, two POIs with flag "N" give "$1|...|memo$2|...|memo". When no POI
	        // qualifies the result is "param=" with an empty value. When encoding throws, the
	        // result is an empty string.
	        String returnParameter = "";
	        
	        try{
		        String param = "";
		        for(int i = 0; i < pois.size(); i++){
		        	// Only a flag equal to exactly "N" selects a POI; any other value, including
		        	// lowercase, is left out.
		        	if(pois.get(i).getIsUploaded().equals("N")){
		            	param += "$";
		            	param += pois.get(i).getId()+"|";
			            param += pois.get(i).getType()+"|";
			            param += pois.get(i).getLat()+"|";
			            param += pois.get(i).getLon()+"|";
			            param += pois.get(i).getHeading()+"|";
			            param += pois.get(i).getRegisterSpeed()+"|";
			            param += pois.get(i).getSpeedLimit()+"|";
			            param += pois.get(i).getUser()+"|";
			            param += pois.get(i).getUserPhone()+"|";
			            param += pois.get(i).getMemo();
		            }
		        }
			
				// Encoding turns '$' into %24 and '|' into %7C, so the separators reach the server
				// inside one form value.
				returnParameter = "param=" + URLEncoder.encode(param, "UTF-8");
				
	        } catch(Exception e){
	        }
	        
	        return returnParameter;
		}
		
		// The server answers with the ids of the accepted POIs separated by '|'
		private int updateUploadStatus(String returnValue){
			// For the reply "3||7|x", the tokenizer yields 3, 7 and x. Ids 3 and 7 are marked
			// uploaded, x is skipped, and the method returns 2.
			int resultCount = 0;
			
			StringTokenizer token = new StringTokenizer(returnValue, "|");
			
			while(token.hasMoreTokens()){
				String idTxt = token.nextToken();
				
				// StringTokenizer never returns empty tokens, so this check never fails; a
				// non-numeric token is skipped and not counted.
				if(!idTxt.equals("")){
					// getInstance returns the existing singleton, so this loop does not create new
					// managers.
					POIRegisterManager poiRegisterManager = POIRegisterManager.getInstance(getApplicationContext());
					try{
						poiRegisterManager.updatePoiPermanentAsUploadedStatus(Integer.parseInt(idTxt));
						resultCount++;
					}catch(NumberFormatException e){
					}
				}
			}
			
			return resultCount;
		}
	}
}

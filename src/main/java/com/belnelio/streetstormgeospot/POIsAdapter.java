/*
 * Binds a list of POI to rows inflated from list_view_pois, filling six text views per row. The
 * adapter keeps the caller's list object, so in-place changes show after notifyDataSetChanged.
 * getItemId returns the row position, not the POI's database id.
 */
package com.belnelio.streetstormgeospot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class POIsAdapter extends BaseAdapter {
	Context context = null;
	List<POI> pois;
	int layoutResourceId = 0;
	
	public POIsAdapter(Context context, List<POI> pois) {
		this.context = context;
		this.pois = pois;
	}
	
	@Override
	public int getCount() {
		return this.pois.size();
	}

	@Override
	public Object getItem(int position) {
		return this.pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;
		
		// A recycled row is reused as is. All six fields are set on every call, so no values from
		// the row's previous POI remain.
		if(convertView != null){
			linearLayout = (LinearLayout) convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			linearLayout = (LinearLayout)inflater.inflate(R.layout.list_view_pois, parent, false);
		}
		
		TextView textViewPoiType = linearLayout.findViewById(R.id.textViewPoiType);
		TextView textViewDate = linearLayout.findViewById(R.id.textViewDate);
		TextView textViewSpeedLimit = linearLayout.findViewById(R.id.textViewSpeedLimit);
		TextView textViewUploaded = linearLayout.findViewById(R.id.textViewUploaded);
		TextView textViewLat = linearLayout.findViewById(R.id.textViewLat);
		TextView textViewLon = linearLayout.findViewById(R.id.textViewLon);
		
		textViewPoiType.setText(this.pois.get(position).getType());
		textViewDate.setText(this.pois.get(position).getRegisterDate());
		// String.valueOf is needed because setText(int) would read the number as a resource id.
		textViewSpeedLimit.setText(String.valueOf(this.pois.get(position).getSpeedLimit()));
		textViewUploaded.setText(this.pois.get(position).getIsUploaded());
		textViewLat.setText(String.valueOf(this.pois.get(position).getLatXXX()));
		textViewLon.setText(String.valueOf(this.pois.get(position).getLonXXX()));
		
		return linearLayout;
	}
}

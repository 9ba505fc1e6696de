/*
 * Shows the POIs of a DetectionInformation as list rows. Each row holds the type, the distance in
 * metres and an arrow image. The arrow is rotated by the POI's stored heading, which DetectionPoi
 * sets to the bearing offset. Counts and items are read straight from the shared
 * DetectionInformation, so the list follows whatever that object holds when the view is redrawn.
 */
package com.belnelio.streetstormgeospot.DetectionSignal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelio.streetstormgeospot.R;

public class DetectionPoiAdapter extends BaseAdapter {

    Context gContext;
    int layoutResourceId = 0;
    DetectionInformation gDetectionInformation;

    public DetectionPoiAdapter(Context context, DetectionInformation detectionInformation) {
        gContext = context;
        gDetectionInformation = detectionInformation;
    }

    public int getCount() {
        return gDetectionInformation.getCount();

    }

    public Object getItem(int position) {
        return gDetectionInformation.getPoi(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Reuses a recycled row when the list offers one, and inflates a new one only otherwise.
        if (convertView != null) {
            row = (LinearLayout) convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) gContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (LinearLayout) inflater.inflate(R.layout.list_view_detected_poi, parent, false);
        }
        TextView textViewDPType = row.findViewById(R.id.textViewDPType);
        TextView textViewDPDistance = row.findViewById(R.id.textViewDPDistance);
        ImageView imageViewDPBearing = row.findViewById(R.id.imageViewDPBearing);
        textViewDPType.setText(" " + gDetectionInformation.getPoi(position).getType());
        textViewDPDistance.setText(" расстояние : " + gDetectionInformation.getPoi(position).getDistance() + " m");
        // The bitmap is decoded and rotated again on every getView call, with no caching.
        Bitmap rotateImg = rotate(R.drawable.go_next, gDetectionInformation.getPoi(position).getHeading());
        imageViewDPBearing.setImageBitmap(rotateImg);
        return row;
    }

    private Bitmap rotate(int resourceId, int heading) {
        Bitmap bitmap = BitmapFactory.decodeResource(gContext.getResources(), resourceId);
        Matrix matrix = new Matrix();
        matrix.setRotate(heading, bitmap.getWidth(), bitmap.getHeight());
        try {
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the source itself when nothing changes. The original is
            // recycled only when a separate copy was made, so the returned bitmap is never
            // recycled.
            if (bitmap != bmp) {
                bitmap.recycle();
                bitmap = bmp;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }


}

// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera, and writes them as text into
// the view of its SupportMapFragment.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    TextView view;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng target;
    private float zoom = 2;

    public void clear() {
        markers.clear();
        show();
    }

    /**
     * Returns nothing in this stub, unlike the Maps API, whose addMarker returns the new Marker.
     */
    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
        show();
    }

    /**
     * Jumps straight to the new view in this stub, unlike the Maps API, which animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        show();
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append(": ").append(marker.getSnippet()).append('\n');
        }
        text.append("Вид: ").append(target).append(", масштаб ").append(zoom);
        view.setText(text);
    }
}

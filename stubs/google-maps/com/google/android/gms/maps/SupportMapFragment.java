// Stand-in for Google Maps' SupportMapFragment (the maps library is not served): instead of a map it
// shows a TextView listing the markers it was given and where the camera was last moved.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new TextView(getActivity());
        map.show();
        return map.view;
    }

    /**
     * Never null here; Google Maps can return null.
     */
    public GoogleMap getMap() {
        return map;
    }
}

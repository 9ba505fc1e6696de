package com.belnelio.streetstormgeospot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Changes the type and speed limit of one stored POI and hands both back to the list.
 */
public class POIEditActivity extends Activity implements View.OnClickListener {

    Spinner spinnerPoiType;
    Spinner spinnerSpeedLimit;
    Button  buttonPoiSave;

    POIRegisterManager poiRegisterManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_poi_edit);

        spinnerPoiType    = findViewById(R.id.spinnerPoiType);
        spinnerSpeedLimit = findViewById(R.id.spinnerSpeedLimit);
        buttonPoiSave     = findViewById(R.id.buttonPoiSave);

        poiRegisterManager = POIRegisterManager.getInstance(getApplicationContext());
        // A missing POI_ID reads as 0.
        POI poi = poiRegisterManager.getPoi(getIntent().getIntExtra("POI_ID", 0));
        // Loads this row into the shared manager, so updatePoiPermanent below writes to the same
        // row.
        poiRegisterManager.setPoi(poi);
        // setPoi leaves user and phone out, so the row keeps them only when they are set here.
        poiRegisterManager.setPrivate(poi.getUser(), poi.getUserPhone());

        select(spinnerPoiType, R.array.poi_type, poi.getType());
        // The limit is matched as text against the values array. The spinner's positions must line
        // up with that array.
        select(spinnerSpeedLimit, R.array.sting_speed_limit_value, String.valueOf(poi.getSpeedLimit()));

        buttonPoiSave.setOnClickListener(this);
    }

    // A value that is not in the array starts at the first entry.
    private void select(Spinner spinner, int arrayId, String value) {
        // indexOf gives -1 for a missing value, and max turns it into 0.
        spinner.setSelection(Math.max(0, Arrays.asList(getResources().getStringArray(arrayId)).indexOf(value)));
    }

    @Override
    public void onClick(View view) {
        String type = spinnerPoiType.getSelectedItem().toString();
        // Position indexes the values array, not the shown labels. Each value entry must parse as
        // an int, for example "60" behind "60 км/ч".
        int speedLimit = Integer.parseInt(getResources().getStringArray(R.array.sting_speed_limit_value)[spinnerSpeedLimit.getSelectedItemPosition()]);

        poiRegisterManager.setPoiType(type);
        poiRegisterManager.setSpeedLimit(speedLimit);
        poiRegisterManager.updatePoiPermanent();

        // The type and limit go back in the result so the list can update its row.
        Intent intent = new Intent();
        intent.putExtra("POI_TYPE", type);
        intent.putExtra("POI_SPEED_LIMIT", speedLimit);
        setResult(RESULT_OK, intent);
        finish();
    }
}

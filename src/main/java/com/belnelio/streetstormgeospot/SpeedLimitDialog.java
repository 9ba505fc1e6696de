/*
 * Shows a list of speed limits and applies the chosen one to the POI held by the
 * POIRegisterManager singleton. onCreateDialog attaches a listener that carries the host activity
 * as its context. A tap stores the limit, calls updatePoiPermanent and toasts the POI id with the
 * chosen value.
 */
package com.belnelio.streetstormgeospot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

public class SpeedLimitDialog extends DialogFragment {

    // 제목을 인자로 담아 생성
    static SpeedLimitDialog newInstance(String title) {
        SpeedLimitDialog frag = new SpeedLimitDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    private class SpeedLimitClickListener implements DialogInterface.OnClickListener {
        Context context;
        public void setContext(Context context) {
            this.context = context;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped index in R.array.sting_speed_limit and indexes this value array,
            // so the two arrays must match in length and order; Integer.parseInt throws
            // NumberFormatException for any non-integer entry.
            String[] strSpeedLimit = getResources().getStringArray(R.array.sting_speed_limit_value);
            // 스피드 setting
            POIRegisterManager poiRegisterManager = POIRegisterManager.getInstance(context);
            // The limit is set before updatePoiPermanent is called, both on the same instance
            // returned by getInstance.
            poiRegisterManager.setSpeedLimit(Integer.parseInt(strSpeedLimit[which]));
            poiRegisterManager.updatePoiPermanent();

            // 결과 토스트 표시
            String toastMessage = poiRegisterManager.getPoiId() + " Метка сохранена. " + strSpeedLimit[which];
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpeedLimitClickListener speedLimitClickListener = new SpeedLimitClickListener();
        // The context is set here from the host activity, before any click can reach onClick.
        speedLimitClickListener.setContext(super.getActivity());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Выберите ограничение скорости для метки")
                .setItems(R.array.sting_speed_limit, speedLimitClickListener)
                .setNegativeButton("Отмена", null);
        return alertDialogBuilder.create();
    }

}

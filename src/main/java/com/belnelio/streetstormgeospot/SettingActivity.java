/*
 * Lets the user view and edit the name and phone number kept in PrivateInformation. onCreate fills
 * the two fields from the stored values. The save button stores each non-empty field on its own.
 * It closes the screen only when both fields are filled, and otherwise shows a prompt and stays
 * open.
 */
package com.belnelio.streetstormgeospot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SettingActivity extends Activity implements View.OnClickListener {

    EditText editTextUser;
    EditText editTextPhoneNumber;
    Button   buttonSettingSave;

    PrivateInformation privateInformation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);

        editTextUser        = findViewById(R.id.editTextUser);
        editTextPhoneNumber = findViewById(R.id.editTextPhoneNumber);
        buttonSettingSave   = findViewById(R.id.buttonSettingSave);

        privateInformation = new PrivateInformation(getApplicationContext());
        // The name is read through getUserName, as Context already has a getUser, but written
        // through setUser.
        editTextUser.setText(privateInformation.getUserName());
        editTextPhoneNumber.setText(privateInformation.getUserPhone());

        buttonSettingSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.buttonSettingSave:
                // 이름정보 저장
                if (!editTextUser.getText().toString().equals("")) {
                    privateInformation.setUser(editTextUser.getText().toString());
                }
                // 전화번호 저장
                if (!editTextPhoneNumber.getText().toString().equals("")) {
                    privateInformation.setUserPhone(editTextPhoneNumber.getText().toString());
                }

                // The text is checked again here, and finish needs both fields filled, so a
                // partial save leaves the activity open with the prompt toast.
                if (!editTextUser.getText().toString().equals("") && !editTextPhoneNumber.getText().toString().equals("")){
                    Toast.makeText(view.getContext(), "Ваше имя сохранено", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(view.getContext(), "Пожалуйста, введите свои данные", Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }
}

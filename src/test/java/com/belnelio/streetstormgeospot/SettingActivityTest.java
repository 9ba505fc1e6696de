/*
 * Robolectric tests of SettingActivity: saving a name and phone, refusing an empty name, and
 * filling the phone from the SIM line number when none is stored. Each test starts with empty
 * storage in a new application.
 */
package com.belnelio.streetstormgeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Writes to the activity's package-private fields directly and presses save. The activity is
     * returned so that its finishing state can be checked.
     */
    private static SettingActivity save(String user, String phone) {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.editTextUser.setText(user);
        activity.editTextPhoneNumber.setText(phone);
        activity.buttonSettingSave.performClick();
        return activity;
    }

    /**
     * Opens a new activity each time, so the value shown comes from storage and not from the
     * screen that was just saved.
     */
    private static String shown(int id) {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedNameAndPhoneComeBackWhenReopened() {
        SettingActivity activity = save("Иван", "+79990001122");

        assertEquals("Ваше имя сохранено", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("Иван", shown(R.id.editTextUser));
        assertEquals("+79990001122", shown(R.id.editTextPhoneNumber));
    }

    @Test
    public void emptyFieldKeepsTheOldValueAndTheScreenOpen() {
        save("Иван", "+79990001122");

        // The empty name is refused and the old one stays, yet this test expects the new phone to
        // be stored all the same.
        SettingActivity activity = save("", "+79995556677");

        assertEquals("Пожалуйста, введите свои данные", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Иван", shown(R.id.editTextUser));
        assertEquals("+79995556677", shown(R.id.editTextPhoneNumber));
    }

    @Test
    public void phoneFallsBackToTheSimLineNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // No phone has been saved in this test, so the field shows the SIM's line number instead.
        shadowOf(telephonyManager).setLine1Number("+79993334455");

        assertEquals("+79993334455", shown(R.id.editTextPhoneNumber));
    }
}

/*
 * Drives MainActivity under Robolectric with the real permission request, GPS fixes simulated
 * through the shadow LocationManager, and button and dialog clicks. The tests then check the
 * stored POIs, toasts, started activities and the detected-POI list. Every test first clears
 * POIRegisterManager's singleton because each test gets a new application. Test POIs go straight
 * into SQLite through TestApp.storePoi.
 */
package com.belnelio.streetstormgeospot;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static com.belnelio.streetstormgeospot.TestApp.row;
import static com.belnelio.streetstormgeospot.TestApp.storePoi;
import static com.belnelio.streetstormgeospot.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final double LAT = 55.75;
    private static final double LON = 37.60;
    /**
     * The order must match MainActivity's request array, because assertArrayEquals compares
     * element by element.
     */
    private static final String[] PERMISSIONS = { ACCESS_FINE_LOCATION, READ_PHONE_NUMBERS };

    @Before
    public void setUp() throws Exception {
        TestApp.resetRegisterManager();
    }

    private MainActivity start() {
        // Granting before setup lets onCreate register for location updates. Without the grant, no
        // simulated fix would reach the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** One GPS fix, a second after the one before, delivered on the main looper. */
    private void drive(double lat, double lon, float speed, float bearing) {
        // Advances the clock by one second, so consecutive fixes are at least the 1000 ms apart
        // that MainActivity asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        // Runs the listener callback that was queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<POI> storedPois() {
        return POIRegisterManager.getInstance(RuntimeEnvironment.getApplication()).getPois();
    }

    private static String startedActivity(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Each call consumes one started intent, so the three checks read the intents in the order
        // of the clicks.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startAsksForPermissionsAndOpensTheOtherScreens() {
        // Skips start() so that no permission is granted yet and onCreate has to ask for both.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The user grants both; the fixes then arrive and marking offers the POI types.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Robolectric does not deliver a permission answer by itself, so the test calls the
        // handler directly.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        drive(LAT, LON, 10, 0);
        activity.findViewById(R.id.buttonMark).performClick();
        // poi_type has three entries. The edit test picks index 2 of the same array.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

        assertEquals(POIListActivity.class.getName(), startedActivity(activity, R.id.buttonList));
        assertEquals(SettingActivity.class.getName(), startedActivity(activity, R.id.buttonSetting));
        assertEquals(POIMapActivity.class.getName(), startedActivity(activity, R.id.buttonMap));
    }

    @Test
    public void mapButtonShowsEveryStoredPoi() throws Exception {
        storePoi("Камера", 55.7, 37.6, 0, 60);
        storePoi("Пост ДПС", 55.1, 37.2, 0, 80);
        MainActivity activity = start();

        activity.findViewById(R.id.buttonMap).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With no POI_ID extra, the map shows every stored POI. The POI stored last comes first in
        // the text.
        assertFalse(intent.hasExtra("POI_ID"));
        String shown = TestApp.showMap(intent);
        // startsWith is used because more text can follow the POI lines, such as the view line
        // that the single-POI case shows.
        assertTrue(shown, shown.startsWith("Пост ДПС: Шир:55.1 Дол:37.2 Направление:0\nКамера: Шир:55.7 Дол:37.6 Направление:0\n"));
    }

    @Test
    public void markStoresPoiAtTheFixWithTypeLimitAndUser() {
        PrivateInformation privateInformation = new PrivateInformation(RuntimeEnvironment.getApplication());
        // Set before the activity starts so that markPoi picks up this name and phone.
        privateInformation.setUser("Иван");
        privateInformation.setUserPhone("+79990001122");
        MainActivity activity = start();
        drive(LAT, LON, 10, 90);

        activity.findViewById(R.id.buttonMark).performClick();
        // Item 1 of the type list is "Пост ДПС". The idle lets SpeedLimitDialog appear before item
        // 1 of that dialog, which gives a limit of 60, is clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        POI poi = storedPois().get(0);
        assertEquals(poi.getId() + " Метка сохранена. 60", ShadowToast.getTextOfLatestToast());
        assertEquals("Пост ДПС", poi.getType());
        assertEquals(60, poi.getSpeedLimit());
        assertEquals(LAT, poi.getLat(), 0);
        assertEquals(LON, poi.getLon(), 0);
        assertEquals(90, poi.getHeading());
        assertEquals("Иван", poi.getUser());
        assertEquals("+79990001122", poi.getUserPhone());
    }

    @Test
    public void markWithoutFixStoresNothing() {
        MainActivity activity = start();

        activity.findViewById(R.id.buttonMark).performClick();

        assertEquals("Нет сигнала GPS", ShadowToast.getTextOfLatestToast());
        assertTrue(storedPois().isEmpty());
    }

    @Test
    public void poiAheadIsShownThenClearedOncePassed() {
        // 0.0018 degrees of latitude is about 200 m north (0.0018 × 111,320 m ≈ 200 m). That is
        // why the distance pattern asks for 2xx m.
        storePoi("Камера", LAT + 0.0018, LON, 0, 60);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listViewDetectedPoi);

        // 20 m/s is 72 km/h, and a bearing of 0 points straight at the POI.
        drive(LAT, LON, 20, 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals(" Камера", text(row, R.id.textViewDPType));
        assertTrue(text(row, R.id.textViewDPDistance).matches(" расстояние : 2\\d\\d\\.\\d+ m"));
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewDPBearing)).getDrawable());

        // After moving 0.0036 degrees, about 400 m, the POI lies about 200 m behind, so it is
        // released.
        drive(LAT + 0.0036, LON, 20, 0);
        assertNull(list.getAdapter());
    }

    @Test
    public void poiIsDetectedDrivingWestAndAcrossNorth() {
        // At latitude 55.75 one degree of longitude is about 62.7 km, so 0.0032 degrees puts this
        // POI about 200 m west, facing the same 270 as the car.
        storePoi("Пост ДПС", LAT, LON - 0.0032, 270, 60);
        // About 200 m north and 0.00017 × 62.7 km ≈ 11 m east of the car.
        storePoi("Камера", LAT + 0.0018, LON + 0.00017, 355, 60);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listViewDetectedPoi);

        drive(LAT, LON, 20, 270);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(" Пост ДПС", text(row(list, 0), R.id.textViewDPType));

        // heading 355, the POI at a bearing of about 3 degrees
        drive(LAT, LON, 20, 355);
        // The car has not moved, only turned. Facing north, it now has only Камера in the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(" Камера", text(row(list, 0), R.id.textViewDPType));
    }

    @Test
    public void nothingIsDetectedBelow15KmH() {
        storePoi("Камера", LAT + 0.0018, LON, 0, 60);
        MainActivity activity = start();

        // 4 m/s is 14.4 km/h, just under the 15 km/h in the test name. So even a POI 200 m
        // straight ahead is not shown.
        drive(LAT, LON, 4, 0);

        assertNull(((ListView) activity.findViewById(R.id.listViewDetectedPoi)).getAdapter());
    }
}

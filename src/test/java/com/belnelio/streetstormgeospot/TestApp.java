package com.belnelio.streetstormgeospot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the tests share: a fresh POIRegisterManager, stored POIs, finished AsyncTasks, row texts. */
class TestApp {
    /** POIRegisterManager keeps its first context for good; each test gets a new application. */
    static void resetRegisterManager() throws Exception {
        // Looked up by name. Renaming the static field in POIRegisterManager breaks this.
        Field instance = POIRegisterManager.class.getDeclaredField("poiRegisterManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static POI storePoi(String type, double lat, double lon, int heading, int speedLimit) {
        POI poi = new POI();
        poi.setType(type);
        poi.setLat(lat);
        poi.setLon(lon);
        poi.setHeading(heading);
        poi.setSpeedLimit(speedLimit);
        poi.setUser("Иван");
        poi.setUserPhone("+79990001122");
        // Inserts straight through SQLiteHelper, not the manager. The returned POI carries the
        // stored id.
        return new SQLiteHelper(RuntimeEnvironment.getApplication()).insertPoi(poi);
    }

    /** AsyncTasks run one after another on SERIAL_EXECUTOR: once this one runs, the earlier ones are done. */
    static void finishAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A single no-op task queued behind any pending ones.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Waits at most 20 s and ignores whether the latch reached zero.
        done.await(20, TimeUnit.SECONDS);
        // Runs the onPostExecute work the finished tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the map screen as the intent asks and returns what the map shows. */
    static String showMap(Intent intent) throws InterruptedException {
        POIMapActivity map = Robolectric.buildActivity(POIMapActivity.class, intent).setup().get();
        finishAsyncTasks();
        // Reads the text of the first child of the map view.
        return ((TextView) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView listView, int position) {
        // Builds the row through the adapter, so no layout pass is needed.
        return listView.getAdapter().getView(position, null, listView);
    }
}

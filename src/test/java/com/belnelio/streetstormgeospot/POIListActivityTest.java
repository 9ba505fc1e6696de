/*
 * Tests POIListActivity end to end: row order and text, delete through the context menu and its
 * confirm dialog, and the edit round trip through POIEditActivity with its result passed back by
 * hand. A tap on a row opens the map for that POI. Upload runs against a stub server started as a
 * separate Java process on loopback port 443.
 */
package com.belnelio.streetstormgeospot;

import static com.belnelio.streetstormgeospot.TestApp.row;
import static com.belnelio.streetstormgeospot.TestApp.storePoi;
import static com.belnelio.streetstormgeospot.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class POIListActivityTest {
    @Before
    public void setUp() throws Exception {
        TestApp.resetRegisterManager();
    }

    private POIListActivity openList() {
        POIListActivity activity = Robolectric.buildActivity(POIListActivity.class).setup().get();
        // Lets main-looper work queued during creation run before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Long press on a row, then the context menu item, as a user does it. */
    private void chooseFromContextMenu(POIListActivity activity, int position, int index) {
        ListView list = activity.getListView();
        // Acts as a long press. Robolectric shows the context menu as an alert dialog, so
        // clickOnItem selects by index; the tests use 0 for edit and 1 for delete.
        list.showContextMenuForChild(list.getChildAt(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsStoredPoisNewestFirst() {
        storePoi("Камера", 55.7558, 37.6173, 90, 60);
        storePoi("Пост ДПС", 55.1, 37.2, 0, 80);

        ListView list = openList().getListView();

        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the POI stored second is at row 0.
        assertEquals("Пост ДПС", text(row(list, 0), R.id.textViewPoiType));
        assertEquals("80", text(row(list, 0), R.id.textViewSpeedLimit));
        assertEquals("Камера", text(row(list, 1), R.id.textViewPoiType));
        assertEquals("N", text(row(list, 1), R.id.textViewUploaded));
        // 55.7558 is truncated, not rounded, to three places.
        assertEquals("55.755", text(row(list, 1), R.id.textViewLat));
        assertEquals("37.617", text(row(list, 1), R.id.textViewLon));
        assertFalse(text(row(list, 1), R.id.textViewDate).isEmpty());
    }

    @Test
    public void deleteAfterYesRemovesTheRowAndThePoi() {
        storePoi("Камера", 55.7, 37.6, 0, 60);
        storePoi("Пост ДПС", 55.1, 37.2, 0, 80);
        POIListActivity activity = openList();

        // Item 1 is delete. It only asks first, so the positive button still has to be pressed.
        chooseFromContextMenu(activity, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Камера", text(row(list, 0), R.id.textViewPoiType));
        // Both the adapter and the database have lost the row.
        assertEquals(1, POIRegisterManager.getInstance(RuntimeEnvironment.getApplication()).getPois().size());
    }

    @Test
    public void editStoresNewTypeAndLimitAndKeepsUser() {
        POI poi = storePoi("Камера", 55.7, 37.6, 0, 60);
        POIListActivity activity = openList();

        chooseFromContextMenu(activity, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(poi.getId(), edit.getIntExtra("POI_ID", -1));
        // Built with the same intent, so the editor loads the POI by its POI_ID.
        POIEditActivity editor = Robolectric.buildActivity(POIEditActivity.class, edit).setup().get();
        Spinner type = editor.findViewById(R.id.spinnerPoiType);
        Spinner speedLimit = editor.findViewById(R.id.spinnerSpeedLimit);
        assertEquals("Камера", type.getSelectedItem());
        // The stored limit 60 is matched against the value array, and the spinner shows the
        // matching label.
        assertEquals("60 км/ч", speedLimit.getSelectedItem());
        // Index 2 is "Опасный участок" for the type and 80 for the limit, as the asserts below
        // confirm.
        type.setSelection(2);
        speedLimit.setSelection(2);
        editor.findViewById(R.id.buttonPoiSave).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric returns no activity result by itself, so the editor's code and intent are
        // handed to the list here.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals("Опасный участок", text(row(activity.getListView(), 0), R.id.textViewPoiType));
        assertEquals("80", text(row(activity.getListView(), 0), R.id.textViewSpeedLimit));
        // A freshly opened list shows that the change reached the database and not only the
        // adapter.
        ListView reopened = openList().getListView();
        assertEquals("Опасный участок", text(row(reopened, 0), R.id.textViewPoiType));
        assertEquals("80", text(row(reopened, 0), R.id.textViewSpeedLimit));
        POI stored = POIRegisterManager.getInstance(RuntimeEnvironment.getApplication()).getPoi(poi.getId());
        // Kept because POIEditActivity passes the stored name and phone back through setPrivate.
        assertEquals("Иван", stored.getUser());
        assertEquals("+79990001122", stored.getUserPhone());
    }

    @Test
    public void tapOnRowShowsThatPoiOnTheMap() throws Exception {
        POI poi = storePoi("Камера", 55.7558, 37.6173, 90, 60);
        storePoi("Пост ДПС", 55.1, 37.2, 0, 80);
        POIListActivity activity = openList();
        ListView list = activity.getListView();

        // Position 1 is the older "Камера".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(poi.getId(), intent.getIntExtra("POI_ID", -1));
        // For one POI the map lists it with truncated coordinates and then a view line at full
        // precision with zoom 15.0.
        assertEquals("Камера: Шир:55.755 Дол:37.617 Направление:90\nВид: 55.7558, 37.6173, масштаб 15.0", TestApp.showMap(intent));
    }

    @Test
    public void uploadMarksNewPoisAndServerRefusesDuplicates() throws Exception {
        // Runs the stub in a separate JVM, using the current java command when it is known and
        // java from the PATH otherwise. The stub's output goes to target/upload-server.log.
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "stubs/upload-server/UploadServer.java").redirectErrorStream(true)
                .redirectOutput(new File("target/upload-server.log")).start();
        try {
            waitForServer();
            storePoi("Камера", 55.7, 37.6, 0, 60);
            storePoi("Пост ДПС", 55.1, 37.2, 0, 80);
            POIListActivity activity = openList();

            activity.findViewById(R.id.buttonUpload).performClick();
            // Waits for the upload AsyncTask, then runs its main-thread result handling, before
            // the toast is read.
            TestApp.finishAsyncTasks();
            assertEquals("2 меток загружено", ShadowToast.getTextOfLatestToast());
            ListView reopened = openList().getListView();
            assertEquals("Y", text(row(reopened, 0), R.id.textViewUploaded));
            assertEquals("Y", text(row(reopened, 1), R.id.textViewUploaded));

            // The same two POIs are sent again, and the toast shows that the server refused them
            // as duplicates.
            activity.findViewById(R.id.buttonUpload).performClick();
            TestApp.finishAsyncTasks();
            assertEquals("Не загружено. Метка задублирована.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Destroys the server and waits for it to exit, so the port is free for the next run.
            server.destroy();
            server.waitFor();
        }
    }

    private static void waitForServer() throws InterruptedException {
        // Tries up to 300 times, 100 ms apart, for about 30 s in total. If the port never opens,
        // it returns anyway and the upload assertions run regardless.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 443)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
    }
}

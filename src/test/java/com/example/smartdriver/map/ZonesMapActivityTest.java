/*
 * Exercises the no-go zone map editor. Tests draw freehand outlines by touches on the content root
 * and save them with a name and mode. They also cover erasing, undoing, two-finger pan and zoom,
 * each zone's menu, deleting all zones, and JSON export and import through the system file picker.
 * ZoneStore.INSTANCE is shared state: each test binds a fresh store before it and empties the
 * store after, and the assertions read the store rather than the map. Dialogs are driven through
 * the latest shown AlertDialog, idling the main looper after each click so posted work completes.
 */
package com.example.smartdriver.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.example.smartdriver.R;
import com.example.smartdriver.zones.FreshZoneStore;
import com.example.smartdriver.zones.GeoPointLL;
import com.example.smartdriver.zones.NoGoZone;
import com.example.smartdriver.zones.ZoneStore;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZonesMapActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ZoneStore store = ZoneStore.INSTANCE;

    @Before
    public void freshStore() {
        FreshZoneStore.bind(app);
    }

    /**
     * The store singleton outlives a test, so it is emptied here; otherwise zones saved or seeded
     * here would appear in later tests.
     */
    @After
    public void emptyStore() {
        store.clear();
    }

    /**
     * Idling after setup runs work the activity posted while starting, before a test reads
     * activity.map or touches the screen.
     */
    private static ZonesMapActivity open() {
        ZonesMapActivity activity = Robolectric.buildActivity(ZonesMapActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A square of about 60 px around the map's start (Lisbon, zoom 13). */
    private void seed(String name) {
        // Corners go clockwise from the north-west one. The zone-menu tests tap 38.722, -9.139,
        // the midpoint of this square.
        List<GeoPointLL> square = Arrays.asList(new GeoPointLL(38.725, -9.144), new GeoPointLL(38.725, -9.134),
                new GeoPointLL(38.719, -9.134), new GeoPointLL(38.719, -9.144));
        store.upsert(app, new NoGoZone(name, square, true, true));
    }

    /** Touches go to the screen's root, which hands them to the drawing overlay or the map below. */
    private static void touch(ZonesMapActivity activity, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        View root = activity.findViewById(android.R.id.content);
        MotionEvent event;
        // Two coordinates make a single-pointer event. Four make a two-pointer event with pointer
        // ids 0 and 1, which the pointer-down and two-finger move steps need.
        if (xy.length == 2) {
            event = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
        } else {
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            ids[0].id = 0;
            ids[1].id = 1;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = xy[0]; at[0].y = xy[1]; at[1].x = xy[2]; at[1].y = xy[3];
            // Two pointers, no meta or button state, precision 1 on both axes, and zero device,
            // edge flags, source and flags.
            event = MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        }
        root.dispatchTouchEvent(event);
        // The event goes back to the pool once the root has handled it synchronously.
        event.recycle();
    }

    /**
     * Projects the coordinate through the map's current camera to screen pixels, so the tap lands
     * on the zone whatever the zoom. A down and up at the same point form the tap.
     */
    private static void tapZone(ZonesMapActivity activity, LatLng at) {
        Point p = activity.map.getProjection().toScreenLocation(at);
        touch(activity, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(activity, MotionEvent.ACTION_UP, p.x, p.y);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the item's view from the adapter and clicks it, with position and id both the index.
     * In the zone menu, index 1 sets drop-off mode, 3 deletes and 4 renames.
     */
    private static void pick(int item) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the latest dialog's positive button, then idles so what the click posted takes effect
     * before assertions.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * After a new-zone click, six touch positions (down, four moves, up) yield a five-point
     * outline. Lifting the finger opens the save dialog. The pick-up radio button stores the mode
     * "pickup", and saving leaves drawing mode.
     */
    @Test
    public void aFreehandOutlineIsSavedWithItsNameAndMode() throws Exception {
        ZonesMapActivity activity = open();
        activity.findViewById(R.id.btnNew).performClick();
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        for (float[] p : new float[][] {{200, 100}, {200, 200}, {100, 200}, {100, 130}}) touch(activity, MotionEvent.ACTION_MOVE, p);
        touch(activity, MotionEvent.ACTION_UP, 100, 110);
        // Lifting the finger opens the save dialog.
        ((EditText) dialog().findViewById(R.id.etZoneName)).setText("Airport");
        ((RadioGroup) dialog().findViewById(R.id.rgMode)).check(R.id.rbPick);
        confirm();

        NoGoZone saved = store.all().get(0);
        assertEquals("Airport", saved.getName());
        assertEquals("pickup", saved.getMode());
        assertEquals(5, saved.getPoints().size());
        assertFalse(activity.drawing);
        // What the editor saved is what the store hands out after a restart (no_go_zones.json).
        assertTrue(new File(app.getFilesDir(), "no_go_zones.json").exists());
        FreshZoneStore.bind(app);
        assertEquals(Arrays.asList(saved), store.all());
    }

    /**
     * The two-point stroke hits the three-point minimum when saved by button, so the toast shows
     * and nothing is stored. Drawing continues without another new-zone click. On the next
     * stroke's save, a blank name becomes "Zone" and the untouched mode group gives "both".
     */
    @Test
    public void saveRefusesFewerThanThreePointsAndNamesABlankZone() {
        ZonesMapActivity activity = open();
        activity.findViewById(R.id.btnNew).performClick();
        // A short stroke: the touch-down point and one more.
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 160, 100);
        touch(activity, MotionEvent.ACTION_UP, 160, 100);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.zone_min_points), ShadowToast.getTextOfLatestToast());
        assertTrue(store.all().isEmpty());

        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        for (float[] p : new float[][] {{200, 100}, {200, 200}, {100, 200}}) touch(activity, MotionEvent.ACTION_MOVE, p);
        touch(activity, MotionEvent.ACTION_UP, 100, 200);
        ((EditText) dialog().findViewById(R.id.etZoneName)).setText("  ");
        confirm();
        assertEquals("Zone", store.all().get(0).getName());
        assertEquals("both", store.all().get(0).getMode());
    }

    /**
     * The eraser touch at (158, 102) lies near the second point (160, 100) but away from the first
     * (100, 100), so only one point goes. Undo then removes the other.
     */
    @Test
    public void theEraserAndUndoRemovePoints() {
        ZonesMapActivity activity = open();
        activity.findViewById(R.id.btnNew).performClick();
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 160, 100);
        touch(activity, MotionEvent.ACTION_UP, 160, 100);
        assertEquals(2, activity.points.size());
        // The eraser takes the points under the finger only.
        activity.findViewById(R.id.btnEraser).performClick();
        touch(activity, MotionEvent.ACTION_DOWN, 158, 102);
        touch(activity, MotionEvent.ACTION_UP, 158, 102);
        assertEquals(1, activity.points.size());
        activity.findViewById(R.id.btnUndo).performClick();
        assertTrue(activity.points.isEmpty());
    }

    /**
     * Even in drawing mode, a second finger turns the gesture into camera movement and records no
     * points.
     */
    @Test
    public void twoFingersPanAndZoomTheMapWithoutDrawing() {
        ZonesMapActivity activity = open();
        activity.findViewById(R.id.btnNew).performClick();
        float zoom = activity.map.getCameraPosition().zoom;
        LatLng centre = activity.map.getCameraPosition().target;
        touch(activity, MotionEvent.ACTION_DOWN, 100, 200);
        // The pointer index 1 shifted into the action's index bits marks the second finger going
        // down.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // The fingers spread to twice their distance while their middle moves 50 px right.
        touch(activity, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        // The spacing grows from 100 px to 200 px, and a doubled scale is one zoom level. Moving
        // content right moves the camera west, so the target's longitude falls.
        touch(activity, MotionEvent.ACTION_MOVE, 100, 200, 300, 200);
        assertEquals(zoom + 1, activity.map.getCameraPosition().zoom, 0.01);
        assertTrue(activity.map.getCameraPosition().target.longitude < centre.longitude);
        assertTrue(activity.points.isEmpty());
    }

    /**
     * A tap inside a seeded zone opens its menu. The first pick changes the mode to drop-off; the
     * second tap and pick remove the zone.
     */
    @Test
    public void tappingAZoneChangesItsModeOrDeletesIt() {
        seed("Centre");
        ZonesMapActivity activity = open();
        LatLng inside = new LatLng(38.722, -9.139);
        tapZone(activity, inside);
        pick(1);
        assertEquals("dropoff", store.all().get(0).getMode());
        tapZone(activity, inside);
        pick(3);
        assertTrue(store.all().isEmpty());
    }

    /**
     * The rename field is the first child of the dialog's custom view. "Home" replaces the name,
     * and a blank entry on the second pass leaves "Home" in place.
     */
    @Test
    public void renameFromTheZoneMenuKeepsTheNameWhenBlank() {
        seed("Centre");
        ZonesMapActivity activity = open();
        for (String typed : new String[] {"Home", " "}) {
            tapZone(activity, new LatLng(38.722, -9.139));
            pick(4);
            ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(typed);
            confirm();
            assertEquals("Home", store.all().get(0).getName());
        }
    }

    /**
     * With no zones the button only shows a toast. With two, the first click just opens the
     * confirmation, and the zones stay until it is accepted.
     */
    @Test
    public void deleteAllAsksFirstAndNeedsZones() {
        ZonesMapActivity activity = open();
        activity.findViewById(R.id.btnDeleteAll).performClick();
        assertEquals(activity.getString(R.string.zone_none_to_delete), ShadowToast.getTextOfLatestToast());
        seed("A");
        seed("B");
        activity.findViewById(R.id.btnDeleteAll).performClick();
        assertEquals(2, store.all().size());
        confirm();
        assertTrue(store.all().isEmpty());
    }

    /**
     * The URI the fake picker returns; the shadow content resolver serves whatever stream a test
     * registers for it.
     */
    private static final Uri DOCUMENT = Uri.parse("content://documents/zonas_smartdriver.json");

    /** Answers the system file picker that the screen opened with the document. */
    private static Intent answerPicker(ZonesMapActivity activity) {
        // Takes the intent the screen launched for a result and feeds back RESULT_OK with the
        // document's URI. Idling then lets the result handler finish, and the request is returned
        // so tests can check its action and title.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
        ShadowLooper.idleMainLooper();
        return request;
    }

    /**
     * Registers this text as the document's content, so an import that opens the URI reads it.
     */
    private void pickToRead(String text) {
        shadowOf(app.getContentResolver()).registerInputStream(DOCUMENT, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Export asks the picker to create a document with a suggested title, and writes exactly the
     * store's exportJson output into the stream registered before the picker answers.
     */
    @Test
    public void exportWritesTheZonesToThePickedFile() throws Exception {
        seed("Centre");
        ZonesMapActivity activity = open();
        activity.findViewById(R.id.btnExport).performClick();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(DOCUMENT, written);
        Intent request = answerPicker(activity);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("zonas_smartdriver.json", request.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(store.exportJson(), written.toString("UTF-8"));
        assertEquals(activity.getString(R.string.zone_export_done), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unparseable text adds nothing and shows the nothing-imported toast. A valid one-zone array
     * adds that zone, reports a count of 1, and stores the upper-case mode in lower case.
     */
    @Test
    public void importAddsTheZonesOfThePickedFileAndSkipsAMalformedOne() throws Exception {
        ZonesMapActivity activity = open();
        pickToRead("{not json");
        activity.findViewById(R.id.btnImport).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answerPicker(activity).getAction());
        assertEquals(activity.getString(R.string.zone_import_none), ShadowToast.getTextOfLatestToast());
        assertTrue(store.all().isEmpty());

        pickToRead("[{\"id\":\"z1\",\"name\":\"Docks\",\"points\":[{\"lat\":38.72,\"lng\":-9.14},"
                + "{\"lat\":38.73,\"lng\":-9.14},{\"lat\":38.73,\"lng\":-9.13}],\"active\":true,\"mode\":\"DROPOFF\"}]");
        activity.findViewById(R.id.btnImport).performClick();
        answerPicker(activity);
        assertEquals(activity.getString(R.string.zone_import_done, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("Docks", store.all().get(0).getName());
        assertEquals("dropoff", store.all().get(0).getMode());
    }
}

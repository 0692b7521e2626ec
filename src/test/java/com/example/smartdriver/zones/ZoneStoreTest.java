/*
 * Tests how ZoneStore persists no_go_zones.json: loading the older single-letter JSON at app
 * start, and keeping local zones and the file when a cloud sync is refused. The store is the
 * process-wide INSTANCE, so emptyStore signs out and clears it after each test. FreshZoneStore
 * unloads or rebinds it so that it reads this test's files.
 */
package com.example.smartdriver.zones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.smartdriver.SmartDriverApp;
import com.example.smartdriver.map.ZonesMapActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZoneStoreTest {
    private final SmartDriverApp app = (SmartDriverApp) RuntimeEnvironment.getApplication();
    private final ZoneStore store = ZoneStore.INSTANCE;
    private final File file = new File(app.getFilesDir(), "no_go_zones.json");

    @After
    public void emptyStore() {
        FirebaseAuth.getInstance().signOut();
        store.clear();
    }

    @Test
    public void zonesInTheOlderFormatLoadAtAppStart() throws Exception {
        // a = id, b = name, c = points {a = lat, b = lng}, d = active, e = created; a zone without points is dropped.
        Files.write(file.toPath(), ("[{\"a\":\"old1\",\"b\":\"Docks\",\"c\":[{\"a\":38.70,\"b\":-9.15},{\"a\":38.70,\"b\":-9.13},"
                + "{\"a\":38.72,\"b\":-9.13}],\"d\":true,\"e\":5},{\"a\":\"old2\",\"b\":\"Empty\",\"c\":[]}]").getBytes(StandardCharsets.UTF_8));
        FreshZoneStore.unload();
        // Unloading first makes onCreate load the file again, as a fresh process start does.
        app.onCreate();

        // old2 has an empty point list, so it is dropped and only old1 remains.
        assertEquals(1, store.all().size());
        NoGoZone zone = store.all().get(0);
        // The old format has no mode, so the zone loads as "both", and e = 5 becomes createdAt 5.
        assertEquals(Arrays.asList("old1", "Docks", "both", 5L), Arrays.asList(zone.getId(), zone.getName(), zone.getMode(), zone.getCreatedAt()));
        assertEquals(new GeoPointLL(38.72, -9.13), zone.getPoints().get(2));
    }

    @Test
    public void cloudSyncToTheLockedDatabaseFailsQuietlyAndTheFileStays() throws Exception {
        // Binding before the sign-in ties the store to this test's files before the auth listener
        // acts.
        FreshZoneStore.bind(app);
        // Signing in makes the app's auth listener pull the account's zones; the database finds none.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        // The main looper is idled so the sign-in callbacks and the pull they start can run.
        ShadowLooper.idleMainLooper();
        NoGoZone zone = new NoGoZone("Docks", Arrays.asList(new GeoPointLL(38.70, -9.15), new GeoPointLL(38.70, -9.13),
                new GeoPointLL(38.72, -9.13)), false, true);
        store.upsert(app, zone);
        // The map screen syncs again when its map is ready; the refused write changes nothing here.
        Robolectric.buildActivity(ZonesMapActivity.class).setup();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(zone), store.all());
        // The file holds exactly the JSON that exportJson produces for the current zones.
        assertEquals(store.exportJson(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        FreshZoneStore.bind(app);
        // Rebinding reloads from the file and yields the same single zone, so the upsert reached
        // disk.
        assertEquals(Arrays.asList(zone), store.all());
    }
}

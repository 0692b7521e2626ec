/*
 * Checks no-go zone warnings from offer to overlay. OfferRun reads a Bolt offer. ZoneChecker
 * geocodes both ends through the AddressBookGeocoder shadow on its own threads. A hit reaches the
 * overlay as an ACTION_SET_NOGO intent carrying the zone name and kind. zone() stores the square
 * "Baixa" in a given mode, and warning() waits for the check before reading what was delivered.
 */
package com.example.smartdriver.zones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.smartdriver.history.OfferRun;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.utils.OfferData;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressBookGeocoder.class)
public class ZoneCheckerTest {
    static final String IN = "Rua Dentro 1", OUT = "Rua Fora 2";
    OfferRun run;
    /**
     * Each read gets a new price (10, then 11, and so on), so no two offers in a test are the
     * same.
     */
    int price = 10;

    @Before
    public void setUp() {
        run = new OfferRun();
        // IN at 38.710, -9.140 lies inside the square 38.70..38.72 by -9.15..-9.13, and OUT at
        // 38.750, -9.200 lies outside it.
        AddressBookGeocoder.PLACES.put(IN, new double[]{38.710, -9.140});
        AddressBookGeocoder.PLACES.put(OUT, new double[]{38.750, -9.200});
        ZoneStore.INSTANCE.setFeatureEnabled(run.app, true);
    }

    void zone(String mode) {
        // The four corners go around the square in order, from (38.70, -9.15) to (38.72, -9.15).
        ZoneStore.INSTANCE.upsert(run.app, new NoGoZone("z1", "Baixa", Arrays.asList(new GeoPointLL(38.70, -9.15),
                new GeoPointLL(38.70, -9.13), new GeoPointLL(38.72, -9.13), new GeoPointLL(38.72, -9.15)), true, 0L, mode));
    }

    /** Reads an offer from one address to another; the card's no-go warning ("name/kind"), or null. */
    String warning(String from, String to) throws InterruptedException {
        run.read(OfferRun.bolt((price++) + ",00 €", "1,0", "4", "5,0", "15", from, to));
        // Both check threads meet in a task queued after the check, so the check has run (a
        // task count can miss one just handed to a new thread).
        ExecutorService checks = ReflectionHelpers.getStaticField(ZoneChecker.class, "coordinator");
        CountDownLatch both = new CountDownLatch(2);
        // invokeAll returns only after both tasks end, and the latch lets neither end until both
        // are running. This needs the pool to run two tasks at once.
        checks.invokeAll(Collections.<Callable<Object>>nCopies(2, () -> { both.countDown(); both.await(); return null; }));
        List<Intent> found = run.deliver(OverlayService.ACTION_SET_NOGO);
        // Returns null when no warning intent was delivered, and "name/kind" from the first intent
        // otherwise.
        return found.isEmpty() ? null : found.get(0).getStringExtra("extra_nogo_name") + "/" + found.get(0).getStringExtra("extra_nogo_kind");
    }

    @Test
    public void pickupZoneWarnsOfOffersStartingInIt() throws Exception {
        zone(ZoneMode.PICKUP);
        assertEquals("Baixa/pickup", warning(IN, OUT));
        // The name also reached the view's noGoZoneName field, not just the intent.
        assertEquals("Baixa", ReflectionHelpers.getField(run.overlay.get().primaryView, "noGoZoneName"));
        // In pickup mode, an offer that only ends in the zone gives no warning.
        assertNull(warning(OUT, IN));
    }

    @Test
    public void dropoffZoneWarnsOfOffersEndingInIt() throws Exception {
        zone(ZoneMode.DROPOFF);
        assertEquals("Baixa/dropoff", warning(OUT, IN));
        assertNull(warning(IN, OUT));
    }

    @Test
    public void zoneOfBothEndsWarnsOfEitherEndUntilSwitchedOff() throws Exception {
        zone(ZoneMode.BOTH);
        // Both ends inside give kind "both", only the destination inside gives "dropoff", and
        // neither inside gives no warning.
        assertEquals("Baixa/both", warning(IN, IN));
        assertEquals("Baixa/dropoff", warning(OUT, IN));
        assertNull(warning(OUT, OUT));
        // The zones switch turns the warning off.
        ZoneStore.INSTANCE.setFeatureEnabled(run.app, false);
        assertNull(warning(IN, IN));
    }

    @Test
    public void geocodesAreCachedInMemoryAndOnDisk() throws Exception {
        zone(ZoneMode.BOTH);
        // lastSaveAt is static and outlives each test, so it is zeroed before this check is
        // expected to write the cache file.
        ReflectionHelpers.setStaticField(ZoneChecker.class, "lastSaveAt", 0L);
        String[] hit = new String[1];
        // The pickup carries a " • " prefix, and it still geocodes to IN, as the pickup hit shows.
        // The destination is in no address book, so it geocodes to nothing.
        OfferData offer = OfferRun.bolt("9,00 €", "1", "4", "5", "15", " • " + IN, "Rua Nenhuma 3");
        // String.valueOf turns a null hit into "null", so the loop below also ends when there is
        // no hit.
        ZoneChecker.INSTANCE.check(run.app, offer, h -> hit[0] = String.valueOf(h));
        while (hit[0] == null) {
            Thread.sleep(10);
            // The main looper is idled on each pass so that anything the checker posted there
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(run.app.getFilesDir(), "zone_geocode_cache.json").exists());
        // Both ends are now cached (one found, one not), so the answer comes at once.
        AddressBookGeocoder.PLACES.clear();
        hit[0] = null;
        ZoneChecker.INSTANCE.check(run.app, offer, h -> hit[0] = String.valueOf(h));
        // hit is read right after check returns, without polling, so the callback must have run
        // inside check from cached answers.
        assertEquals("ZoneHit(label=Baixa, kind=pickup)", hit[0]);
    }
}

/*
 * Robolectric tests of OfferLedger, with pickup addresses resolved by the AddressBookGeocoder
 * shadow. A read offer must reach offer_history.jsonl with its rate and rounded pickup point.
 * Repeats of an offer merge per platform until another offer or a flush writes them. Load drops
 * old, malformed and excess lines and compacts the file.
 */
package com.example.smartdriver.history;

import static org.junit.Assert.*;

import android.app.Application;

import com.example.smartdriver.utils.*;
import com.example.smartdriver.zones.AddressBookGeocoder;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressBookGeocoder.class)
public class OfferLedgerTest {
    /**
     * One fixed evaluation passed with every recorded offer.
     */
    static final EvaluationResult RATED = new EvaluationResult(IndividualRating.GOOD, IndividualRating.MEDIUM, BorderRating.YELLOW);

    @Test
    public void aReadOfferIsWrittenToTheHistoryWithItsPickupPoint() throws Exception {
        OfferRun run = new OfferRun();
        AddressBookGeocoder.PLACES.put("Rua Augusta 10", new double[]{38.71049, -9.13731});
        run.read(OfferRun.bolt("12,50 €", "1,6", "4", "9,4", "18", "Rua Augusta 10", "Avenida da Liberdade 200"));
        // The ledger writes an offer 8 s after its last repeat.
        List<OfferRecord> records = OfferLedger.INSTANCE.load(run.app);
        // Polls every 100 ms for up to 12 s, past the 8 s delay.
        for (int i = 0; i < 120 && records.isEmpty(); i++) {
            Thread.sleep(100);
            records = OfferLedger.INSTANCE.load(run.app);
        }
        assertEquals(1, records.size());
        OfferRecord r = records.get(0);
        assertEquals("bolt", r.getPlatform());
        // 12.50 over 4 + 18 = 22 min is about 34.09 per hour.
        assertEquals(12.5 / (22 / 60.0), r.getPerHour(), 1e-9);
        // The point is kept to three decimals: 38.71049 becomes 38.71 and -9.13731 becomes -9.137.
        assertEquals(38.71, r.getLat(), 1e-9);
        assertEquals(-9.137, r.getLng(), 1e-9);
        assertEquals(1, Files.readAllLines(new File(run.app.getFilesDir(), "offer_history.jsonl").toPath()).size());
    }

    @Test
    public void repeatsMergePerPlatformAndAnotherOfferWritesThePendingOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OfferRun.resetLedger(app);
        AddressBookGeocoder.PLACES.put("Rua Augusta 10", new double[]{38.71049, -9.13731});
        // Read first with an estimated pickup time and no address, then read whole.
        OfferLedger.INSTANCE.record(app, new OfferData("10,00 €", null, "1", "5", null, "3", "15", "Bolt", null, null,
                "", null, true, false), RATED);
        // The pause puts the repeat's time after the first read's.
        Thread.sleep(5);
        long repeatAt = System.currentTimeMillis();
        OfferLedger.INSTANCE.record(app, OfferRun.bolt("10,00 €", "1", "4", "5", "15", "Rua Augusta 10", null), RATED);
        OfferLedger.INSTANCE.record(app, new OfferData("7,00 €", null, "1", "3", null, "4", "9", "UberX", null, null,
                "", null, false, false), RATED);
        // A different Bolt offer writes the pending Bolt one at once; Uber's stays pending.
        OfferLedger.INSTANCE.record(app, OfferRun.bolt("12,00 €", "1", "4", "6", "16", null, null), RATED);
        List<OfferRecord> written = OfferRun.onLedger(() -> OfferLedger.INSTANCE.load(app));
        assertEquals(1, written.size());
        OfferRecord merged = written.get(0);
        // The merge takes the whole read's 4 + 15 = 19 min, flag and pickup point, but keeps the
        // first read's time and the value.
        assertEquals(10.0, merged.getValue(), 1e-9);
        assertFalse(merged.getInferred());
        assertEquals(19, merged.getMinutes());
        assertTrue(merged.getAt() < repeatAt);
        assertEquals(38.71, merged.getLat(), 1e-9);
        OfferRun.flush(app);
        // Flushing writes the Uber offer and the new Bolt one, three in all.
        assertEquals(3, OfferLedger.INSTANCE.load(app).size());
    }

    @Test
    public void loadKeepsNinetyDaysAndTheNewestFortyThousand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OfferRun.resetLedger(app);
        File file = new File(app.getFilesDir(), "offer_history.jsonl");
        long now = System.currentTimeMillis();
        try (FileWriter out = new FileWriter(file)) {
            // A 91-day-old record and a malformed line come before 40,001 recent records, oldest
            // first.
            out.write(record(now - 91L * 86_400_000L, 1.0).toJson() + "\nnot a record\n");
            for (int i = 0; i < 40_001; i++) out.write(record(now - 40_001 + i, 2.0 + i).toJson() + "\n");
        }
        List<OfferRecord> kept = OfferLedger.INSTANCE.load(app);
        assertEquals(40_000, kept.size());
        // Old and malformed lines are dropped, and of the 40,001 the oldest, value 2.0, falls past
        // the cap.
        assertEquals(3.0, kept.get(0).getValue(), 1e-9);
        // The file is compacted on the ledger's io thread, after any write it holds.
        assertEquals(40_000, OfferRun.onLedger(() -> Files.readAllLines(file.toPath())).size());
    }

    static OfferRecord record(long at, double value) {
        // The rate is four times the value, as for 15 min.
        return new OfferRecord(at, "uber", value, 5.0, 15, value * 4, value / 5, "GREEN", false, null, null);
    }
}

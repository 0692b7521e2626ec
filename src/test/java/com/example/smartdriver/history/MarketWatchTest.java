/*
 * Robolectric tests of MarketWatch. Two of them read an offer through OfferRun after nine recorded
 * ones, then check the one market alert sent to the overlay service, the advice, and the temporary
 * thresholds its buttons set. The third calls evaluate directly on a fixed clock to probe the
 * minimum data and the cost floor.
 */
package com.example.smartdriver.history;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import app.capture.SettingsPrefs;
import app.costs.CostStoreHelper;
import app.costs2.*;
import calc.ShiftCalculator;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayService;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketWatchTest {
    static final long MIN = 60_000L;

    /** Nine offers over the last 72 min, one read now: the alert sent. */
    static Intent marketAfter(OfferRun run, double perHour, String price) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 9; i++) {
            // Offers sit 8 min apart from 72 to 8 min ago; the read at now is the tenth.
            MarketWatch.INSTANCE.onRecord(run.app, offer(now - (72 - 8 * i) * MIN, perHour, false));
        }
        run.read(OfferRun.bolt(price, "1,0", "5", "4,0", "25", null, null));
        // Flushing writes the pending read at once, so the alert follows within the test.
        OfferRun.flush(run.app);
        List<Intent> alerts = run.deliver(OverlayService.ACTION_SET_MARKET_ALERT);
        assertEquals(1, alerts.size());
        return alerts.get(0);
    }

    static OfferRecord offer(long at, double perHour, boolean inferred) {
        // The value is half the rate over 30 min, so value and per-hour rate agree.
        return new OfferRecord(at, "bolt", perHour / 2, 5.0, 30, perHour, perHour / 10, "RED", inferred, null, null);
    }

    /**
     * Takes the first view whose text matches and throws if there is none.
     */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void slowMarketSuggestsLowerThresholdsThatAcceptingAppliesForTwoHours() {
        OfferRun run = new OfferRun();
        VehicleRecord car = new VehicleRecord("v1", "Car", "AA-00-BB", FuelType.DIESEL, 5.0, 1.6, 100.0, FixedPeriod.WEEK, 0.0, null);
        CostStoreHelper.saveVehicles(run.app, new ArrayList<>(Collections.singletonList(car)));
        Intent alert = marketAfter(run, 6.0, "3,00 €");
        assertTrue(alert.getBooleanExtra("extra_market_alert", false));
        MarketWatch.Advice advice = MarketWatch.INSTANCE.current();
        assertEquals(MarketWatch.Kind.BELOW, advice.getKind());
        assertEquals(6.0, advice.getSuggestedPoorHour(), 1e-9);
        // The suggested good stays 7 above the poor, here 6 and 13, as with 15 and 22 in the next
        // test.
        assertEquals(13.0, advice.getSuggestedGoodHour(), 1e-9);
        assertEquals(ShiftCalculator.hourlyCostFloor(car, 40.0, 18.0, 0.0, 0.0), advice.getCostFloorPerHour(), 1e-9);

        OverlayService overlay = run.overlay.get();
        overlay.showPanel();
        long before = System.currentTimeMillis();
        // Accepting sets the suggestion for two hours, bounded by the clock before and after the
        // click.
        find(overlay.panel, "Use 6.00").performClick();
        assertEquals(6.0, SettingsPrefs.getEffectivePoorHour(run.app), 1e-6);
        assertEquals(13.0, SettingsPrefs.getEffectiveGoodHour(run.app), 1e-6);
        long until = TemporaryThreshold.INSTANCE.active(run.app).getUntil();
        assertTrue(until >= before + 2 * 60 * MIN && until <= System.currentTimeMillis() + 2 * 60 * MIN);

        find(overlay.panel, run.app.getString(R.string.overlay_advice_btn_open_threshold)).performClick();
        // The open-threshold button ends the temporary values, and the poor threshold returns to
        // 8.
        assertNull(TemporaryThreshold.INSTANCE.active(run.app));
        assertEquals(8.0, SettingsPrefs.getEffectivePoorHour(run.app), 1e-6);
    }

    @Test
    public void goodBusyMarketSuggestsRaisingThresholds() {
        OfferRun run = new OfferRun();
        marketAfter(run, 20.0, "10,00 €");
        MarketWatch.Advice advice = MarketWatch.INSTANCE.current();
        assertEquals(MarketWatch.Kind.ABOVE, advice.getKind());
        assertEquals(15.0, advice.getSuggestedPoorHour(), 1e-9);
        assertEquals(22.0, advice.getSuggestedGoodHour(), 1e-9);
        // A rise carries no cost floor.
        assertNull(advice.getCostFloorPerHour());
    }

    @Test
    public void adviceNeedsTenTrackedOffersOverSeventyMinutesAndRespectsTheCostFloor() {
        long now = 1_000_000_000_000L;
        List<OfferRecord> slow = new ArrayList<>();
        // Ten offers from now back to 72 min ago.
        for (int i = 0; i < 10; i++) slow.add(offer(now - i * 8 * MIN, 6.0, false));
        MarketWatch w = MarketWatch.INSTANCE;
        // After the time come the poor and good thresholds, an offer-rate baseline and the cost
        // floor, as the comments below use them.
        assertEquals(MarketWatch.Kind.BELOW, w.evaluate(slow, now, 8.0, 15.0, null, null).getKind());
        // Nine offers give no advice, whether they end at now or the time is moved back to their
        // newest.
        assertNull(w.evaluate(slow.subList(0, 9), now, 8.0, 15.0, null, null));
        assertNull(w.evaluate(slow.subList(1, 10), now - 8 * MIN, 8.0, 15.0, null, null));
        List<OfferRecord> withEstimated = new ArrayList<>(slow);
        withEstimated.set(0, offer(now, 6.0, true));
        // One estimated offer leaves nine tracked, too few.
        assertNull(w.evaluate(withEstimated, now, 8.0, 15.0, null, null));
        // A typical rate under the cost floor gets no lower thresholds.
        MarketWatch.Advice underCost = w.evaluate(slow, now, 8.0, 15.0, null, 7.0);
        assertTrue(underCost.getBelowCostFloor());
        assertNull(underCost.getSuggestedPoorHour());

        List<OfferRecord> good = new ArrayList<>();
        for (int i = 0; i < 10; i++) good.add(offer(now - i * 8 * MIN, 20.0, false));
        // 10 offers over 72 min is 8.3 an hour: busy without a baseline, not against 7 an hour.
        assertEquals(MarketWatch.Kind.ABOVE, w.evaluate(good, now, 8.0, 15.0, null, null).getKind());
        assertNull(w.evaluate(good, now, 8.0, 15.0, 7.0, null));
        // Against 6 an hour, 8.3 counts as busy, and with no cost floor the advice is not flagged
        // below it.
        assertFalse(w.evaluate(good, now, 8.0, 15.0, 6.0, null).getBelowCostFloor());
    }
}

/*
 * Robolectric tests of the overlay's panel and cards, run against a real OverlayService created on
 * a shift opened 6 h ago. Each test feeds offers into the MarketWatch singleton or sets a
 * temporary threshold. It then works the floating button, the menu and the panel buttons, and
 * checks which cards appear, which activity or service intents are sent and what state is cleared.
 * The shift prefs are written before the service is created. The market is emptied both before and
 * after each test, because MarketWatch is one shared instance that outlives a test.
 */
package app.overlay;

import static com.example.smartdriver.overlay.OverlayTestKit.doubleTapAt;
import static com.example.smartdriver.overlay.OverlayTestKit.longPress;
import static com.example.smartdriver.overlay.OverlayTestKit.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.smartdriver.history.MarketWatch;
import com.example.smartdriver.history.OfferRecord;
import com.example.smartdriver.history.TemporaryThreshold;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.shifts.ShiftSummaryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdviceCardView2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<OverlayService> controller;
    private OverlayService service;

    /** A shift opened 6 h ago whose session is alive: one unbroken stretch of 6 h. */
    @Before
    public void openShiftAndOverlay() {
        long now = System.currentTimeMillis();
        app.getSharedPreferences("smartdriver_shift_prefs", 0).edit().putLong("shiftStart", now - 6 * 3600000L)
                .putLong("openStart", now - 6 * 3600000L).putLong("openLastSeen", now).commit();
        clearMarket();
        controller = Robolectric.buildService(OverlayService.class).create();
        service = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
        clearMarket();
    }

    private static void clearMarket() {
        ((List<?>) ReflectionHelpers.getField(MarketWatch.INSTANCE, "window")).clear();
        MarketWatch.INSTANCE.reset();
    }

    /**
     * Depth-first walk that adds the view itself and then every descendant in child order, so text
     * finds the topmost match in the tree.
     */
    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the first TextView whose text contains s, or null; the tests treat null as "not
     * shown".
     */
    private static TextView text(View view, String s) {
        for (TextView t : texts(view, new ArrayList<>())) {
            if (t.getText().toString().contains(s)) return t;
        }
        return null;
    }

    @Test
    public void longPressOpensThePanelWithTheShiftTimerMarketAndAlerts() {
        long now = System.currentTimeMillis();
        // Three bolt offers one minute apart, the newest now; the panel is later expected to show
        // the 36.0 field as "36.00".
        for (int i = 0; i < 3; i++) {
            MarketWatch.INSTANCE.onRecord(app, new OfferRecord(now - i * 60000L, "bolt", 12.0, 6.0, 20, 36.0, 2.0, "GREEN", false, null, null));
        }
        // ShiftMonitor asks every 2 min: past 5.5 h of unbroken work an alert card shows and stays in the panel.
        service.checkBreakAlert();
        assertNotNull(text(service.marketCard, app.getString(com.example.smartdriver.R.string.overlay_alert_break_title)));

        longPress(service.fab);
        AdviceCardView2 panel = service.panel;
        assertNotNull(panel);
        // The 6 h unbroken stretch written in setup reads here as "6 h 00 min".
        assertEquals("6 h 00 min", panel.workTimeView.getText().toString());
        assertNotNull(text(panel, "36.00"));
        assertNotNull(text(panel, app.getString(com.example.smartdriver.R.string.overlay_alert_break_title)));
        // The timers are set again every 30 s.
        int[] ticks = {0};
        panel.workTimeView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { ticks[0]++; }
        });
        // Idling 61 s passes both the 30 s and the 60 s refresh. The watcher was added after the
        // panel's first fill, so exactly two changes are counted.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(2, ticks[0]);

        // A second long press on the floating button closes the panel again.
        longPress(service.fab);
        assertNull(service.panel);
        // With alerts waiting the menu's last item opens the panel.
        tap(service.fab);
        ((ViewGroup) service.menuView).getChildAt(3).performClick();
        assertNotNull(service.panel);
        // A double tap on an alert in the panel dismisses it.
        ShadowLooper.idleMainLooper();
        android.graphics.Rect alertCard = new android.graphics.Rect();
        ((View) service.panel.viewsById.values().iterator().next()).getHitRect(alertCard);
        doubleTapAt(service.panel, alertCard.centerX(), alertCard.centerY());
        // The dismissal is checked on the service's events as well as in the panel.
        assertTrue(service.events.isEmpty());
        assertNull(text(service.panel, app.getString(com.example.smartdriver.R.string.overlay_alert_break_title)));
    }

    @Test
    public void panelButtonsEndTheShiftTakeABreakOrRestoreTheThresholds() {
        // A temporary threshold is set, so the open-threshold button has something to restore;
        // clicking it must leave none active.
        TemporaryThreshold.INSTANCE.apply(app, 6.0, 10.0);
        service.showPanel();
        text(service.panel, app.getString(com.example.smartdriver.R.string.overlay_advice_btn_open_threshold)).performClick();
        assertNull(TemporaryThreshold.INSTANCE.active(app));

        // The secondary button closes the panel and puts the break reminder in the market card;
        // cancel must then remove that card.
        text(service.panel, app.getString(com.example.smartdriver.R.string.overlay_advice_btn_cta_secondary)).performClick();
        assertNull(service.panel);
        assertNotNull(text(service.marketCard, app.getString(com.example.smartdriver.R.string.overlay_break_reminder_title)));
        text(service.marketCard, app.getString(com.example.smartdriver.R.string.cancel)).performClick();
        assertNull(service.marketCard);

        service.showPanel();
        // The primary button first shows a confirmation card. Ending the shift there must open the
        // shift summary and make the service stop itself.
        text(service.panel, app.getString(com.example.smartdriver.R.string.overlay_advice_btn_cta_primary)).performClick();
        assertNotNull(text(service.marketCard, app.getString(com.example.smartdriver.R.string.overlay_shift_prompt_title)));
        text(service.marketCard, app.getString(com.example.smartdriver.R.string.shift_end_action)).performClick();
        assertEquals(ShiftSummaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void marketAdviceWaitsInThePanelAndAcceptingItSetsATemporaryThreshold() {
        long now = System.currentTimeMillis();
        // Ten offers at 6 €/h over 81 min: a slow market, under the poor line of 8 €/h.
        for (int i = 9; i >= 0; i--) {
            MarketWatch.INSTANCE.onRecord(app, new OfferRecord(now - i * 9 * 60000L, "bolt", 4.0, 6.0, 40, 6.0, 0.67, "RED", false, null, null));
        }
        // Robolectric records started services without running them, so the slow market's alert
        // intent is taken from that record and delivered to the service by hand.
        Intent alert = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.ACTION_SET_MARKET_ALERT, alert.getAction());
        service.onStartCommand(alert, 0, 1);
        assertTrue(service.fab.showAccent);

        service.showPanel();
        AdviceCardView advice = null;
        // Scans only the panel's direct children; if several are AdviceCardView, the last one
        // wins.
        for (int i = 0; i < service.panel.getChildCount(); i++) {
            if (service.panel.getChildAt(i) instanceof AdviceCardView) advice = (AdviceCardView) service.panel.getChildAt(i);
        }
        List<TextView> lines = texts(advice, new ArrayList<>());
        // The advice card's last text line is clicked as its accept action. The threshold it sets
        // takes the market's 6 €/h as its poor hour.
        lines.get(lines.size() - 1).performClick();
        assertEquals(6.0, TemporaryThreshold.INSTANCE.active(app).getPoorHour(), 0.0);
        assertTrue(service.events.isEmpty());
        // The default of true makes this pass only if the next started service carries
        // extra_market_alert, set to false.
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("extra_market_alert", true));
    }
}

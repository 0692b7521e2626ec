/*
 * Checks the offer card against its preferences. Each case commits the settings it needs, builds a
 * card with show, which rates the offer and sizes it as the service does, then draws it through
 * OverlayTestKit.draw or taps it. It then compares text colours, ring colours, saved layers,
 * sounds played and activities started. Preferences are committed before show is called for the
 * card meant to use them. A card built earlier, as in the pulse case, keeps behaving as it did
 * before the change.
 */
package com.example.smartdriver.overlay;

import static com.example.smartdriver.overlay.OverlayTestKit.draw;
import static com.example.smartdriver.overlay.OverlayTestKit.goodOffer;
import static com.example.smartdriver.overlay.OverlayTestKit.poorOffer;
import static com.example.smartdriver.overlay.OverlayTestKit.tap;
import static com.example.smartdriver.overlay.OverlayTestKit.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferEvaluator;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import app.overlay.FeedbackSounds;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewTest {
    /**
     * Expected value colours: green for good, amber for medium, red for poor, and the darker amber
     * that medium takes on the white theme.
     */
    private static final int GREEN = Color.parseColor("#4CAF50");
    private static final int AMBER = Color.parseColor("#FFC107");
    private static final int DARK_AMBER = Color.parseColor("#E68A00");
    private static final int RED = Color.parseColor("#F44336");

    /**
     * Two of the preference files the card is expected to read: thresholds and priority in the
     * first, look (theme and pulse) in the second; the sound switch file is opened inside the
     * sound case.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("SmartDriverSettings", 0);
    private final SharedPreferences look = app.getSharedPreferences("smartdriver_work_prefs", 0);

    /** The card as the service shows it, rated as the offer manager rates it. */
    private OverlayView show(OfferData offer) {
        OverlayView card = new OverlayView(app);
        // Totals are worked out before rating, as OverlayTestKit.offerIntent also does, so the
        // evaluator sees the computed figures.
        offer.updateCalculatedTotals();
        card.setOffer(new OfferEvaluator(app).evaluateOffer(offer), offer);
        // A spec of 0 is UNSPECIFIED with no size, so the card takes the size it asks for; layout
        // then gives it real bounds, which both draw and coordinate taps need.
        card.measure(0, 0);
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        return card;
    }

    @Test
    public void valueColoursFollowTheDriversThresholds() {
        // 10 € for 10 km in 50 min: 12 €/h and 1 €/km, between the poor and the good line of both.
        OverlayTestKit.Drawn medium = draw(show(new OfferData("10", null, "2", "8", null, "10", "40", "Uber", null, null, "", null, false, false)));
        // Trace: 10 € over 2 + 8 = 10 km and 10 + 40 = 50 min gives 10 / 50 × 60 = 12 €/h and 10 /
        // 10 = 1 €/km, both drawn with two decimals.
        assertEquals(AMBER, (int) medium.texts.get("12.00"));
        assertEquals(AMBER, (int) medium.texts.get("1.00"));
        // The ring is one path whose colour is the overall verdict, here medium.
        assertEquals(Arrays.asList(AMBER), medium.paths);

        // Raising the good hourly line to 40 makes 36 €/h medium while 2 €/km stays good, so each
        // value is coloured by its own thresholds.
        settings.edit().putFloat("good_hour_threshold", 40f).commit();
        OverlayTestKit.Drawn raised = draw(show(goodOffer()));
        assertEquals(AMBER, (int) raised.texts.get("36.00"));
        assertEquals(GREEN, (int) raised.texts.get("2.00"));
        // On the white card the medium yellow is darker, to stay readable.
        look.edit().putString("overlayTheme", "white").commit();
        assertEquals(DARK_AMBER, (int) draw(show(goodOffer())).texts.get("36.00"));
    }

    @Test
    public void borderAndSoundFollowTheCombinedVerdictByPriority() {
        // 10 € for 5 km in 80 min: 7.50 €/h is poor, 2.00 €/km is good.
        OfferData mixed = new OfferData("10", null, "1", "4", null, "20", "60", "Uber", null, null, "", null, false, false);
        // Sounds are loaded first so that OverlayView.soundPool exists before it is shadowed.
        FeedbackSounds.loadSounds(app);
        ShadowSoundPool sounds = shadowOf(OverlayView.soundPool);
        // With 7.50 €/h poor and 2.00 €/km good, the verdict is medium with the focus sound under
        // both, follows the good value under km, and follows the poor value under hour.
        String[] priorities = {"both", "km", "hour"};
        int[] borders = {AMBER, GREEN, RED};
        int[] played = {R.raw.feedback_focus_bad_pitch, R.raw.feedback_good_pitch, R.raw.feedback_bad_pitch};
        for (int i = 0; i < priorities.length; i++) {
            settings.edit().putString("priority_metric", priorities[i]).commit();
            // Cleared on each pass so only the sound of this card counts.
            sounds.clearPlayed();
            OverlayTestKit.Drawn drawn = draw(show(mixed));
            assertEquals(RED, (int) drawn.texts.get("7.50"));
            assertEquals(GREEN, (int) drawn.texts.get("2.00"));
            assertEquals(priorities[i], Arrays.asList(borders[i]), drawn.paths);
            assertTrue(priorities[i], sounds.wasResourcePlayed(played[i]));
        }
        // The sound switch lives in a separate file; with it off, showing the card is expected to
        // play neither pitch.
        app.getSharedPreferences("SmartDriverPrefs", 0).edit().putBoolean("sound_enabled", false).commit();
        sounds.clearPlayed();
        show(mixed);
        assertFalse(sounds.wasResourcePlayed(R.raw.feedback_good_pitch) || sounds.wasResourcePlayed(R.raw.feedback_bad_pitch));
    }

    @Test
    public void tapShowsTheBackWithCategoryPriceAndStopsWhoseAddressOpensTheMap() {
        OverlayView card = show(goodOffer());
        tap(card);
        // A single tap turns the card to its back.
        assertTrue(card.showBack);
        // The card is measured and laid out again before the back is drawn, so the back is drawn
        // at its own measured size.
        card.measure(0, 0);
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        OverlayTestKit.Drawn back = draw(card);
        // The back is expected to show the category without the platform word, the price with a
        // point and two decimals, and both addresses.
        assertTrue(back.texts.keySet().toString(), back.texts.keySet().containsAll(Arrays.asList(
                "Comfort", "12.00 €", "Rua do Ouro 1", "Avenida da Liberdade 200")));

        // A tap in the middle of the pickup band is expected to open a geo: query for the pickup
        // address, with spaces encoded as %20.
        tapAt(card, 40f, (card.pickupTopY + card.pickupBottomY) / 2f);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals("geo:0,0?q=Rua%20do%20Ouro%201", map.getDataString());
        // A tap 2 px above the bottom edge is expected to turn the card back to the front.
        tapAt(card, 40f, card.getHeight() - 2f);
        assertFalse(card.showBack);
    }

    @Test
    public void onlyAGoodValuePulsesAndOnlyWithThePulseOn() {
        // Frames by the clock, stepped, so that the swell can be caught halfway.
        ShadowChoreographer.setPaused(true);
        // Built before the pulse is switched on, so this card is expected to stay still.
        OverlayView off = show(goodOffer());
        look.edit().putBoolean("pulseEffectEnabled", true).commit();
        OverlayView good = show(goodOffer());
        OverlayView poor = show(poorOffer());
        // Thirteen steps of 100 ms move the clock 1.3 s.
        for (int i = 0; i < 13; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Each swollen value is expected to cost one canvas save, so zero means nothing is
        // swollen.
        assertEquals(0, draw(off).saves);
        // A poor offer has no good value to swell.
        assertEquals(0, draw(poor).saves);
        // Both good values are drawn swollen.
        assertEquals(2, draw(good).saves);
    }
}

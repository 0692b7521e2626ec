/*
 * Checks the help centre and about screens. The help test compares the rendered HTML help text and
 * confirms that each demo frame holds the expected live view type. It then clicks the advice
 * demo's button to see its toast, plays two feedback sounds through the SoundPool shared by
 * OverlayView, and closes the screen. The about test checks the HTML about text, the version label
 * and the action bar title.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import app.overlay.AdviceCardView;
import app.overlay.AdviceCardView2;
import app.overlay.PulseIndicatorView;

import com.example.smartdriver.history.DailyBarsView;
import com.example.smartdriver.history.HeatGridView;
import com.example.smartdriver.overlay.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    /**
     * Each demo frame holds its demo view as child 0, so the type checks below read that child.
     */
    private static View demo(HelpCenterActivity activity, int frame) {
        return ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
    }

    @Test
    public void helpShowsItsTextsAndDemosPlaysTheSoundsAndCloses() {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // The expected text is built by the same HtmlCompat.fromHtml call with the same flags, so
        // the comparison is of plain text after HTML tags are stripped.
        assertEquals(HtmlCompat.fromHtml(activity.getString(R.string.help_pulse), 63).toString(),
                ((TextView) activity.findViewById(R.id.help_pulse)).getText().toString());
        assertTrue(demo(activity, R.id.help_pulse_demo) instanceof PulseIndicatorView);
        assertTrue(demo(activity, R.id.help_card_demo) instanceof OverlayView);
        assertTrue(demo(activity, R.id.help_card_back_demo) instanceof OverlayView);
        assertTrue(demo(activity, R.id.help_nogo_demo) instanceof OverlayView);
        assertTrue(demo(activity, R.id.help_history_bars_demo) instanceof DailyBarsView);
        assertTrue(demo(activity, R.id.help_history_heat_demo) instanceof HeatGridView);
        assertTrue(demo(activity, R.id.help_market_card_demo) instanceof AdviceCardView2);

        // The advice card's last line is its "use this value" button.
        AdviceCardView advice = (AdviceCardView) demo(activity, R.id.help_market_advice_demo);
        // The last child is taken by position, so adding a view after the button in AdviceCardView
        // would make this click miss it.
        advice.getChildAt(advice.getChildCount() - 1).performClick();
        // The demo button only shows a toast with help_demo_toast; ShadowToast records the latest
        // toast's text.
        assertEquals(activity.getString(R.string.help_demo_toast), ShadowToast.getTextOfLatestToast());

        // OverlayView.soundPool is static, so plays from earlier views or tests stay recorded
        // until clearPlayed empties the list.
        ShadowSoundPool sounds = shadowOf(OverlayView.soundPool);
        sounds.clearPlayed();
        activity.findViewById(R.id.help_sound_focus).performClick();
        // The focus button must play the focus variant of the bad sound and not the plain bad one;
        // the pair of checks tells the two apart.
        assertTrue(sounds.wasResourcePlayed(R.raw.feedback_focus_bad_pitch));
        assertFalse(sounds.wasResourcePlayed(R.raw.feedback_bad_pitch));
        activity.findViewById(R.id.help_sound_good).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.feedback_good_pitch));

        activity.findViewById(R.id.help_close).performClick();
        // Closing is checked through isFinishing, because finish() only marks the activity in
        // Robolectric.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsItsTextAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(HtmlCompat.fromHtml(activity.getString(R.string.about_text), 63).toString(),
                ((TextView) activity.findViewById(R.id.aboutMainText)).getText().toString());
        // The version label is compared as a fixed string, so it has to change whenever the
        // version text changes.
        assertEquals("v2.7.3 · beta", ((TextView) activity.findViewById(R.id.aboutVersionText)).getText().toString());
        assertEquals(activity.getString(R.string.about_title), activity.getSupportActionBar().getTitle().toString());
    }
}

/*
 * Builds the in-app help screen. onCreate fills the help text views from HTML string resources,
 * then puts live demo widgets built from fixed sample data into placeholder frames of the layout.
 * The demos are real overlay cards (front, back with map links, and a no-go card), sound preview
 * buttons, a daily bar chart, a heat grid, a market advice card and a break alert card. Three
 * small helpers do the view insertion and text setting, and nothing is kept in fields after
 * onCreate.
 */
package com.example.smartdriver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import app.capture.HelpClickListener;
import app.capture.HelpToastAction;
import app.capture.MarketWatchListener;
import app.overlay.AdviceCardView;
import app.overlay.AdviceCardView2;
import app.overlay.AlertItem;
import app.overlay.FeedbackSounds;
import app.overlay.MarketSummary;
import app.overlay.PulseIndicatorView;
import app.overlay.ShiftState;
import app.shift.ShiftMetaUtils;

import com.example.smartdriver.history.DailyBarsView;
import com.example.smartdriver.history.HeatGridView;
import com.example.smartdriver.history.HistoryStats;
import com.example.smartdriver.history.MarketWatch;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.BorderRating;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.IndividualRating;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferEvaluator;
import com.example.smartdriver.utils.PriorityMetric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import math.MathUtils;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class HelpCenterActivity extends AppCompatActivity {
    /**
     * Adds a view to the FrameLayout with the given id at the frame's full width (MATCH_PARENT)
     * and its own height (WRAP_CONTENT). The id must name a FrameLayout or the cast throws.
     */
    public final void addViewFullWidth(View view, int i) {
        ((FrameLayout) findViewById(i)).addView(view, new FrameLayout.LayoutParams(-1, -2));
    }

    /**
     * Adds a view at its wrapped size, centred horizontally (gravity 1 is CENTER_HORIZONTAL) in
     * the FrameLayout with the given id; used for the card-sized demos.
     */
    public final void addViewToFrame(View view, int i) {
        ((FrameLayout) findViewById(i)).addView(view, new FrameLayout.LayoutParams(-2, -2, 1));
    }

    /**
     * Parses the string resource as HTML in compact mode (flag 63) before setting it, so help
     * strings can carry inline markup.
     */
    public final void setTextFromResource(int i, int i2) {
        ((TextView) findViewById(i)).setText(HtmlCompat.fromHtml(getString(i2), 63));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_help_center);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(getString(R.string.help_title));
        }
        // Each call pairs a view id with the string of the same name; an id missing from
        // activity_help_center makes findViewById return null and setText fail.
        setTextFromResource(R.id.help_intro_title, R.string.help_intro_title);
        setTextFromResource(R.id.help_intro_body, R.string.help_intro_body);
        setTextFromResource(R.id.help_intro_read, R.string.help_intro_read);
        setTextFromResource(R.id.help_intro_privacy, R.string.help_intro_privacy);
        setTextFromResource(R.id.help_card_title, R.string.help_card_title);
        setTextFromResource(R.id.help_card_values, R.string.help_card_values);
        setTextFromResource(R.id.help_card_colors, R.string.help_card_colors);
        setTextFromResource(R.id.help_pulse, R.string.help_pulse);
        setTextFromResource(R.id.help_card_back, R.string.help_card_back);
        setTextFromResource(R.id.help_nogo_title, R.string.help_nogo_title);
        setTextFromResource(R.id.help_nogo_body, R.string.help_nogo_body);
        setTextFromResource(R.id.help_settings_title, R.string.help_settings_title);
        setTextFromResource(R.id.help_settings_km, R.string.help_settings_km);
        setTextFromResource(R.id.help_settings_hour, R.string.help_settings_hour);
        setTextFromResource(R.id.help_settings_priority, R.string.help_settings_priority);
        setTextFromResource(R.id.help_settings_metric, R.string.help_settings_metric);
        setTextFromResource(R.id.help_settings_style, R.string.help_settings_style);
        setTextFromResource(R.id.help_settings_position, R.string.help_settings_position);
        setTextFromResource(R.id.help_sounds_title, R.string.help_sounds_title);
        setTextFromResource(R.id.help_sounds_body, R.string.help_sounds_body);
        setTextFromResource(R.id.help_sounds_volume, R.string.help_sounds_volume);
        setTextFromResource(R.id.help_sounds_try, R.string.help_sounds_try);
        setTextFromResource(R.id.help_history_title, R.string.help_history_title);
        setTextFromResource(R.id.help_history_bars, R.string.help_history_bars);
        setTextFromResource(R.id.help_history_heat, R.string.help_history_heat);
        setTextFromResource(R.id.help_history_map, R.string.help_history_map);
        setTextFromResource(R.id.help_market_title, R.string.help_market_title);
        setTextFromResource(R.id.help_market_advice, R.string.help_market_advice);
        setTextFromResource(R.id.help_market_apply, R.string.help_market_apply);
        setTextFromResource(R.id.help_market_alerts, R.string.help_market_alerts);
        setTextFromResource(R.id.help_market_break, R.string.help_market_break);
        setTextFromResource(R.id.help_shifts, R.string.help_shifts);
        setTextFromResource(R.id.help_support, R.string.help_support);
        addViewToFrame(new PulseIndicatorView(this), R.id.help_pulse_demo);
        // Sample offer shared by the front and back card demos; updateCalculatedTotals runs before
        // any card reads it.
        OfferData offerData = new OfferData("11.00€", null, "1.0", "6.0", null, "6", "24", "UberX", "R Cruzeiro 44, Lisboa", "Docas, Alcântara, Lisboa", "", null, false, false);
        offerData.updateCalculatedTotals();
        IndividualRating FULL = IndividualRating.GOOD;
        IndividualRating profitRating = FULL;
        BorderRating borderColor = BorderRating.GREEN;
        // Both ratings GOOD with a GREEN border, so this demo shows the fully positive card.
        EvaluationResult FULL2 = new EvaluationResult(FULL, profitRating, borderColor);
        OverlayView overlayView = new OverlayView(this);
        overlayView.setPreview(true);
        overlayView.setOffer(FULL2, offerData);
        overlayView.setPreviewScale(1.0f);
        addViewToFrame(overlayView, R.id.help_card_demo);
        // The second card reuses the same result and offer but shows its back side with map links,
        // for the card-back section.
        OverlayView overlayView2 = new OverlayView(this);
        overlayView2.setPreview(true);
        overlayView2.setOffer(FULL2, offerData);
        overlayView2.setPreviewScale(1.0f);
        overlayView2.setPreviewShowBack(true);
        overlayView2.setPreviewMapLinks(true);
        addViewToFrame(overlayView2, R.id.help_card_back_demo);
        OfferData offerData2 = new OfferData("7.50€", null, "1.0", "5.0", null, "5", "18", "UberX", "R. Augusta 50, Lisboa", "Centro Histórico, Lisboa", "", null, false, false);
        offerData2.updateCalculatedTotals();
        OfferEvaluator.Companion companion = OfferEvaluator.Companion;
        IndividualRating mediumRating = IndividualRating.MEDIUM;
        IndividualRating profitRating2 = FULL;
        // Here the border is not fixed: combineRatings merges GOOD and MEDIUM under the priority
        // metric saved in SmartDriverSettings, so this demo's border follows the user's setting;
        // with no saved preference fromPref receives null.
        BorderRating combineRatings = companion.combineRatings(profitRating2, mediumRating, PriorityMetric.Companion.fromPref(getSharedPreferences("SmartDriverSettings", 0).getString("priority_metric", null)));
        EvaluationResult mixedResult = new EvaluationResult(profitRating2, mediumRating, combineRatings);
        OverlayView overlayView3 = new OverlayView(this);
        overlayView3.setPreview(true);
        overlayView3.setOffer(mixedResult, offerData2);
        overlayView3.setPreviewScale(1.0f);
        // Marks the sample as touching a no-go zone named Centro at the dropoff, for the no-go
        // help text.
        overlayView3.setNoGoZone("Centro", "dropoff");
        addViewToFrame(overlayView3, R.id.help_nogo_demo);
        // Sounds are loaded before the four preview buttons get their listeners.
        FeedbackSounds.loadSounds(this);
        // The four sound buttons share one listener class, told apart only by the integer passed
        // in.
        findViewById(R.id.help_sound_good).setOnClickListener(new HelpClickListener(this, 1));
        findViewById(R.id.help_sound_neutral).setOnClickListener(new HelpClickListener(this, 2));
        findViewById(R.id.help_sound_focus).setOnClickListener(new HelpClickListener(this, 3));
        findViewById(R.id.help_sound_bad).setOnClickListener(new HelpClickListener(this, 4));
        DailyBarsView dailyBarsView = new DailyBarsView(this);
        // Truncates now to today's local midnight (HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND set
        // to zero), the anchor for the sample days.
        Calendar instance = Calendar.getInstance();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        long timeInMillis = instance.getTimeInMillis();
        // Fourteen sample days, oldest first; the fourth entry is all zeros, giving one empty day
        // in the chart.
        List mutableListOf = CollectionsKt.listOf(new Triple[]{new Triple(4, 6, 9), new Triple(6, 7, 6), new Triple(3, 5, 11), new Triple(0, 0, 0), new Triple(7, 9, 8), new Triple(9, 8, 5), new Triple(5, 6, 7), new Triple(3, 4, 8), new Triple(6, 5, 4), new Triple(8, 10, 7), new Triple(11, 9, 6), new Triple(4, 7, 10), new Triple(6, 8, 9), new Triple(9, 7, 5)});
        // Presizes the list to the source size, 14 here; 10 is only the fallback for an iterable
        // that is not a collection.
        int size2 = CollectionsKt.collectionSizeOrDefault(mutableListOf, 10);
        ArrayList<HistoryStats.DayBucket> mutableList = new ArrayList<>(size2);
        Iterator it = mutableListOf.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // Index overflow guard
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Triple triple = (Triple) next;
            int first = ((Number) triple.getFirst()).intValue();
            int second = ((Number) triple.getSecond()).intValue();
            int third = ((Number) triple.getThird()).intValue();
            // The last entry is today, earlier entries go back one day each
            long dayStart = timeInMillis - (mutableListOf.size() - 1 - index) * 86400000L;
            mutableList.add(new HistoryStats.DayBucket(dayStart, first, second, third));
            index = nextIndex;
        }
        dailyBarsView.setData(mutableList);
        addViewFullWidth(dailyBarsView, R.id.help_history_bars_demo);
        HeatGridView heatGridView = new HeatGridView(this);
        // dArr gives one value per row, iArr one count offset per row and iArr2 one base count per
        // column; the loops combine them into each cell's count and value.
        double[] dArr = {9.5d, 8.0d, 11.0d, 13.0d, 14.0d, 15.5d, 18.5d, 16.5d};
        int[] iArr = {-6, -7, -2, 0, 1, 2, 4, 1};
        int[] iArr2 = {6, 9, 10, 10, 11, 14, 12};
        // 8 rows times 7 columns gives exactly the 56 cells the list is presized for.
        ArrayList<HistoryStats.Cell> arrayList = new ArrayList<>(56);
        for (int i = 0; i < 8; i++) {
            for (int i2 = 1; i2 < 8; i2++) {
                // Columns run 1 to 7, so iArr2 is read at i2 - 1; e.g. row 1, column 1 gives 6 +
                // (-7) = -1, clamped to 0 below.
                int count = iArr2[i2 - 1] + iArr[i];
                if (count < 0) {
                    count = 0;
                }
                // Only rows 6 and 7 combined with columns 6 and 7 get the 3.0 bonus.
                double bonus = i2 >= 6 && i >= 6 ? 3.0d : 0.0d;
                // Cells with a count under 5 get a null value; row 6, column 6 has count 14 + 4 =
                // 18 and value 15.5 + 3.0 = 18.5.
                arrayList.add(new HistoryStats.Cell(i, i2, count, count >= 5 ? Double.valueOf(dArr[i] + bonus) : null));
            }
        }
        heatGridView.setData(arrayList, 17.0d, 13.0d);
        addViewFullWidth(heatGridView, R.id.help_history_heat_demo);
        // A fixed advice of kind BELOW built from literal values; its action is a HelpToastAction,
        // and the alert card below also wraps a HelpToastAction in its listener.
        MarketWatch.Kind kind = MarketWatch.Kind.BELOW;
        MarketWatch.Advice advice = new MarketWatch.Advice(kind, 12, 9, 10.4d, 13.0d, 17.0d, 8.0d, null, Double.valueOf(10.5d), Double.valueOf(15.5d), false, null, null);
        AdviceCardView adviceCardView = new AdviceCardView(this, advice, new HelpToastAction(this, 0), 24);
        addViewToFrame(adviceCardView, R.id.help_market_advice_demo);
        MarketWatchListener listener = new MarketWatchListener(new HelpToastAction(this, 1));
        ShiftState shiftState = new ShiftState(14160000L, 5220000L, 2700000L);
        MarketSummary marketSummary = new MarketSummary(17.4d, 0.92d, 12, 13.0d, 17.0d);
        String string = getString(R.string.overlay_alert_break_title);
        long elapsedMs = 19800000L;
        // Negative elapsed times are clamped to 0 before conversion to whole minutes, so the text
        // never shows a negative duration; 19800000 ms gives 330 minutes.
        long coerceAtLeast2 = RangesKt.coerceAtLeast(elapsedMs, (long) 0) / 60000;
        // 330 / 60 = 5 whole hours.
        long j = coerceAtLeast2 / 60;
        String string2;
        // From one hour up the hours-and-minutes string is used, here 5 and 330 % 60 = 30; below
        // an hour, such as 45 minutes, only the minutes string is used.
        if (j > 0) {
            string2 = getString(R.string.duration_hours_minutes, Long.valueOf(j), Long.valueOf(coerceAtLeast2 % 60));
        } else {
            string2 = getString(R.string.duration_minutes, Long.valueOf(coerceAtLeast2));
        }
        String string3 = getString(R.string.overlay_alert_break_body, string2);
        // The alert card shows a single AlertItem with id 1, the break title and the formatted
        // body, beside the sample shift state and market summary.
        AdviceCardView2 adviceCardView2 = new AdviceCardView2(this, listener, shiftState, marketSummary, null, ShiftMetaUtils.singletonListOf(new AlertItem(1L, string, string3)), false);
        addViewFullWidth(adviceCardView2, R.id.help_market_card_demo);
        ((Button) findViewById(R.id.help_close)).setOnClickListener(new HelpClickListener(this, 0));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation goes through the back dispatcher, the same as pressing back.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}

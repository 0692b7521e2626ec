/*
 * Lets the user drag a sample overlay card around the screen and stores its place as percentages
 * of the free space. onCreate builds the card from saved settings and sample data, posts a
 * deferred task on the root, and wires a drag listener and a save button that work through the
 * public fields, moveCard and savePosition. moveCard keeps the card inside the root, and
 * onBackPressed also saves before leaving.
 */
package com.example.smartdriver;

import shift.ActionClickListener;
import shift.DeferredTask;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import touch.DragTouchListener;

import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.BorderRating;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.IndividualRating;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferEvaluator;
import com.example.smartdriver.utils.PriorityMetric;

import androidx.appcompat.app.AppCompatActivity;

import math.MathUtils;
import kotlin.ranges.RangesKt;

import androidx.core.view.WindowCompat;

public final class OverlayPositionActivity extends AppCompatActivity {
    /** A class constant that the listeners read before they use the activity. */
    public static final int INITIAL_VALUE = 0;
    /**
     * Assigned in onCreate and dereferenced by the helpers without checks, so the helpers must not
     * run earlier.
     */
    public OverlayView cardView;
    /**
     * Subtracted from the touch point in moveCard, so the card's top-left stays this far from the
     * finger instead of jumping to it.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    public FrameLayout rootLayout;

    /**
     * Free horizontal space: root width minus card width, clamped at 0 when the card is wider;
     * e.g. 1080 - 400 = 680, and 0 before layout has sized both views.
     */
    public final int getMaxTranslationX() {
        FrameLayout layout = rootLayout;
        int available = layout.getWidth();
        OverlayView target = cardView;
        int cardWidth = target.getWidth();
        int difference = available - cardWidth;
        return difference < 0 ? 0 : difference;
    }

    public final int getMaxTranslationY() {
        FrameLayout layout = rootLayout;
        int available = layout.getHeight();
        OverlayView target = cardView;
        int cardHeight = target.getHeight();
        int difference = available - cardHeight;
        return difference < 0 ? 0 : difference;
    }

    /**
     * Each axis is clamped to 0..free space; e.g. x 900 with offset 50 and a maximum of 680 gives
     * 680.
     */
    public final void moveCard(float x, float y) {
        View target = cardView;
        target.setTranslationX(RangesKt.coerceIn(x - touchOffsetX, 0.0f, getMaxTranslationX()));
        View cardTarget2 = cardView;
        cardTarget2.setTranslationY(RangesKt.coerceIn(y - touchOffsetY, 0.0f, getMaxTranslationY()));
    }

    // Stores the card position as a percentage of the free space
    public final void savePosition() {
        int maxX = getMaxTranslationX();
        // A free space of 0 (the card fills the root) is raised to 1 so the division below cannot
        // divide by zero.
        int safeMaxX = maxX >= 1 ? maxX : 1;
        int maxY = getMaxTranslationY();
        int safeMaxY = maxY >= 1 ? maxY : 1;
        OverlayView target = cardView;
        float translationX = target.getTranslationX();
        OverlayView cardTarget2 = cardView;
        float translationY = cardTarget2.getTranslationY();
        // Example: translation 170 of 680 free pixels gives 25; the int cast truncates toward zero
        // and the result stays within 0..100.
        int translationXPercent = RangesKt.coerceIn((int) ((translationX / safeMaxX) * 100), 0, 100);
        int translationYPercent = RangesKt.coerceIn((int) ((translationY / safeMaxY) * 100), 0, 100);
        SharedPreferences.Editor editor = getSharedPreferences("SmartDriverSettings", 0).edit();
        editor.putInt("overlay_x_position_percent", RangesKt.coerceIn(translationXPercent, 0, 100));
        editor.putInt("overlay_y_position_percent", RangesKt.coerceIn(translationYPercent, 0, 100));
        editor.apply();
    }

    @Override
    public final void onBackPressed() {
        // Saved before super so the position is kept even when back leaves without the save
        // button.
        savePosition();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws content edge to edge so the root can span the whole screen, behind the system bars
        // too.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_overlay_position);
        View findViewById = findViewById(R.id.overlayPositionRoot);
        rootLayout = (FrameLayout) findViewById;
        OverlayView overlayView = new OverlayView(this);
        overlayView.setPreview(true);
        // Gravity top|start (8388659) anchors the card at the root's top-left, so translations
        // from 0 to the free space cover exactly the root's area.
        FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
        overlayView.setLayoutParams(newLayoutParams);
        cardView = overlayView;
        FrameLayout rootLayout = this.rootLayout;
        rootLayout.addView(overlayView, 0);
        OverlayView adjustedCardView = cardView;
        adjustedCardView.updateFromSettings();
        OverlayView finalCardView = cardView;
        // The saved font scale, 1.0 when unset, is clamped to 0.7–2.0 before sizing the preview.
        finalCardView.setPreviewScale(RangesKt.coerceIn(getSharedPreferences("SmartDriverSettings", 0).getFloat("overlay_font_size_scale", 1.0f), 0.7f, 2.0f));
        OfferData demoData = new OfferData("10.50€", null, "2.1", "8.4", null, "5", "15", "UberX", null, null, "", null, false, false);
        IndividualRating rating1 = IndividualRating.MEDIUM;
        IndividualRating rating2 = IndividualRating.GOOD;
        OfferEvaluator.Companion companion = OfferEvaluator.Companion;
        OverlayView cardTarget3 = cardView;
        PriorityMetric priorityMetric = PriorityMetric.Companion.fromPref(getSharedPreferences("SmartDriverSettings", 0).getString("priority_metric", null));
        // The border comes from the saved priority metric, so the sample card matches the user's
        // setting.
        BorderRating borderRating = companion.combineRatings(rating1, rating2, priorityMetric);
        cardTarget3.setOffer(new EvaluationResult(rating1, rating2, borderRating), demoData);
        FrameLayout rootLayout2 = this.rootLayout;
        // Posting defers the task past onCreate, when root and card are not yet measured and both
        // maximum translations would be 0.
        rootLayout2.post(new DeferredTask(this, 17));
        FrameLayout rootLayout3 = this.rootLayout;
        rootLayout3.setOnTouchListener(new DragTouchListener(this, 1));
        ((Button) findViewById(R.id.overlayPositionSave)).setOnClickListener(new ActionClickListener(this, 6));
    }
}

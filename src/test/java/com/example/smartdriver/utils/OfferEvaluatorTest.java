/*
 * Rates OfferData through OfferEvaluator against thresholds kept in the "SmartDriverSettings"
 * preferences and, for the hour metric, in TemporaryThreshold. offer() varies only the price,
 * distance and minutes of an UberX offer. rate() reduces each EvaluationResult to "kmRating
 * hourRating border". settings() writes one preference that the next evaluator created by rate()
 * reads.
 */
package com.example.smartdriver.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.smartdriver.history.TemporaryThreshold;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferEvaluatorTest {
    final Context context = RuntimeEnvironment.getApplication();

    static OfferData offer(String price, String km, String minutes) {
        // Only the first argument (price), the fourth (km), the seventh (minutes) and "UberX"
        // vary; every other argument is fixed across all cases.
        return new OfferData(price, null, "0", km, null, "0", minutes, "UberX", null, null, "", null, false, false);
    }

    String rate(OfferData offer) {
        EvaluationResult r = new OfferEvaluator(context).evaluateOffer(offer);
        return r.getKmRating() + " " + r.getHourRating() + " " + r.getCombinedBorderRating();
    }

    void settings(String key, Object value) {
        android.content.SharedPreferences.Editor e = context.getSharedPreferences("SmartDriverSettings", 0).edit();
        // Floats go through putFloat and everything else is cast to String, so any other type
        // throws ClassCastException.
        if (value instanceof Float) e.putFloat(key, (Float) value); else e.putString(key, (String) value);
        // commit writes synchronously, so the evaluator built in the next rate() call already sees
        // the value.
        e.commit();
    }

    @Test
    public void eachMetricIsRatedAgainstItsThresholdsPerHour() {
        // Defaults: good 1.2 €/km and 15 €/h, poor 0.7 €/km and 8 €/h; the pickup counts in both.
        assertEquals("GOOD GOOD GREEN", rate(offer("13,00 €", "10", "52")));   // 1.3 €/km, 15 €/h
        assertEquals("MEDIUM MEDIUM YELLOW", rate(offer("€9.00", "10", "48"))); // 0.9 €/km, 11.25 €/h
        // 8 / 12 = 0.67 is below 0.7. 8 × 60 / 60 = 8 equals the poor threshold and rates POOR, so
        // the poor bound is inclusive too.
        assertEquals("POOR POOR RED", rate(offer("8.00", "12", "60")));         // 0.67 €/km, 8 €/h
        settings("good_km_threshold", 0.8f);
        settings("poor_hour_threshold", 12f);
        // 0.9 is at least the new 0.8, so km is GOOD, while 11.25 is below the new 12, so hour is
        // POOR. The mixed pair gives YELLOW.
        assertEquals("GOOD POOR YELLOW", rate(offer("€9.00", "10", "48")));
        // Showing the time value per minute changes no threshold: they stay per hour.
        settings("time_metric", "minute");
        assertEquals("GOOD POOR YELLOW", rate(offer("€9.00", "10", "48")));
    }

    @Test
    public void thePriorityMetricDecidesTheBorder() {
        OfferData goodKmPoorHour = offer("15,00", "10", "120"); // 1.5 €/km, 7.5 €/h
        // Here 15 / 10 = 1.5 and 15 × 60 / 120 = 7.5. With no priority set, good km with poor hour
        // gives YELLOW.
        assertEquals("GOOD POOR YELLOW", rate(goodKmPoorHour));
        settings("priority_metric", "hour");
        assertEquals("GOOD POOR RED", rate(goodKmPoorHour));
        settings("priority_metric", "km");
        assertEquals("GOOD POOR GREEN", rate(goodKmPoorHour));
        // A metric that was not read leaves the decision to the other one.
        assertEquals("UNKNOWN POOR RED", rate(offer("15,00", "0", "120")));
    }

    @Test
    public void aTemporaryThresholdReplacesTheHourThresholds() {
        OfferData offer = offer("9,00", "10", "48"); // 11.25 €/h
        assertEquals("MEDIUM MEDIUM YELLOW", rate(offer));
        TemporaryThreshold.INSTANCE.apply(context, 6.0, 10.0);
        // With 6 and 10, 11.25 €/h rates GOOD. With 12 and 20 below, it rates POOR. So the pair
        // acts as the poor and good hour thresholds, and the km rating stays MEDIUM.
        assertEquals("MEDIUM GOOD YELLOW", rate(offer));
        TemporaryThreshold.INSTANCE.apply(context, 12.0, 20.0);
        assertEquals("MEDIUM POOR YELLOW", rate(offer));
        TemporaryThreshold.INSTANCE.clear(context);
        // Once cleared, the default hour thresholds of 8 and 15 apply again.
        assertEquals("MEDIUM MEDIUM YELLOW", rate(offer));
    }

    @Test
    public void missingFieldsLeaveTheirRatingUnknown() {
        // Zero minutes leaves the hour rating UNKNOWN, and the good km rating alone decides GREEN.
        assertEquals("GOOD UNKNOWN GREEN", rate(offer("15,00", "10", "0")));
        // With no price neither rate can be computed, which gives GRAY.
        assertEquals("UNKNOWN UNKNOWN GRAY", rate(offer("", "10", "30")));
        assertEquals("UNKNOWN UNKNOWN GRAY", rate(offer("15,00", "0", "0")));
    }
}

/*
 * Drives SettingsActivity under Robolectric through its "section" extra. It checks that sliders,
 * radio choices and seek bars are written to two preference files, that save notifies the overlay,
 * and that reset restores the defaults. It also checks that slider units follow the currency and
 * the time metric, and that the index rows start the right screens. Because open builds a new
 * activity on each call, a second open reads back what an earlier one saved.
 */
package com.example.smartdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.shifts.DriverProfileActivity;
import com.example.smartdriver.utils.CurrencyPref;
import com.example.smartdriver.utils.PriorityMetric;

import databinding.SettingsBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each call creates, starts and resumes a new activity through setup(). The "section" extra
     * decides which part is visible; the tests use "thresholds", "appearance" and "index".
     */
    private static SettingsActivity open(String section) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("section", section);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String nextStarted(SettingsActivity activity) {
        // Pops the next intent from the shadow's queue, so two calls in a row return two
        // successive starts. If nothing was started, the chained calls throw a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void saveWritesTheSettingsTellsTheOverlayAndTheyComeBack() {
        SettingsActivity activity = open("thresholds");
        SettingsBinding b = activity.binding;
        // Opening with "thresholds" shows that section and hides the index list.
        assertEquals(View.VISIBLE, b.sectionThresholds.getVisibility());
        assertEquals(View.GONE, b.indexContainer.getVisibility());
        // setRange takes the low and the high bound, and getMau and getBom read them back. Saving
        // stores 0.5 as poor_km_threshold and 20 as good_hour_threshold.
        b.kmSlider.setRange(0.5f, 1.5f);
        b.hourSlider.setRange(10f, 20f);
        b.metricMinute.performClick();
        b.priorityKm.performClick();
        // Progress is saved divided by 100, so 130 becomes a font scale of 1.3.
        b.fontSizeSeekBar.setProgress(130);
        // The overlay update is checked below while the static running flag is true. The finally
        // block clears the flag so it cannot leak into later tests.
        OverlayService.running.set(true);
        try {
            b.saveButton.performClick();
        } finally {
            OverlayService.running.set(false);
        }
        assertTrue(activity.isFinishing());
        Intent service;
        // Other services may have been started before the update, so this loop drains the queue
        // until the update action appears. It throws if the queue runs out first.
        do {
            service = shadowOf(activity).getNextStartedService();
        } while (!OverlayService.ACTION_UPDATE_SETTINGS.equals(service.getAction()));
        assertEquals(OverlayService.class.getName(), service.getComponent().getClassName());

        // Thresholds, metrics, font scale and transparency live in "SmartDriverSettings"; mode 0
        // is private mode.
        SharedPreferences prefs = activity.getSharedPreferences("SmartDriverSettings", 0);
        assertEquals(0.5f, prefs.getFloat("poor_km_threshold", 0f), 1e-6);
        assertEquals(20f, prefs.getFloat("good_hour_threshold", 0f), 1e-6);
        assertEquals("minute", prefs.getString("time_metric", null));
        assertEquals("km", prefs.getString("priority_metric", null));
        assertEquals(1.3f, prefs.getFloat("overlay_font_size_scale", 0f), 1e-6);

        // A second activity loads the stored values, which proves they were saved and not merely
        // kept in the old views.
        SettingsBinding again = open("thresholds").binding;
        assertEquals(0.5f, again.kmSlider.getMau(), 1e-6);
        assertEquals(1.5f, again.kmSlider.getBom(), 1e-6);
        assertEquals(10f, again.hourSlider.getMau(), 1e-6);
        assertTrue(again.metricMinute.isChecked());
        assertTrue(again.priorityKm.isChecked());
    }

    /**
     * Appearance choices are written to "smartdriver_work_prefs", apart from transparency, which
     * goes to SmartDriverSettings.
     */
    @Test
    public void appearanceChoicesShowInThePreviewAndAreSaved() {
        SettingsActivity activity = open("appearance");
        SettingsBinding b = activity.binding;
        assertEquals(View.VISIBLE, b.sectionAppearance.getVisibility());
        // The tint group stays hidden until the gradient style is picked; the assertion after the
        // style click checks that it appears.
        assertEquals(View.GONE, b.gradientTintGroup.getVisibility());
        b.themeWhite.performClick();
        b.styleGradient.performClick();
        assertEquals(View.VISIBLE, b.gradientTintGroup.getVisibility());
        b.tintBlack.performClick();
        b.transparencySeekBar.setProgress(40);
        // The label shows the progress as a percentage, and the value is stored as a fraction: 40
        // becomes 0.4.
        assertEquals("40%", b.transparencyValue.getText().toString());
        b.appThemeLight.performClick();
        // The light app theme takes effect on the click, before save, as ShiftMetaUtils already
        // reports "light".
        assertEquals("light", app.shift.ShiftMetaUtils.getThemeMode(activity));
        b.saveButton.performClick();

        SharedPreferences work = activity.getSharedPreferences("smartdriver_work_prefs", 0);
        assertEquals("white", work.getString("overlayTheme", null));
        assertTrue(work.getBoolean("lightMode", false));
        assertEquals("gradient", work.getString("overlayStyle", null));
        assertEquals("black", work.getString("gradientTint", null));
        assertEquals(0.4f, activity.getSharedPreferences("SmartDriverSettings", 0).getFloat("overlay_transparency", 0f), 1e-6);
    }

    @Test
    public void resetRestoresTheDefaults() {
        SettingsActivity activity = open("thresholds");
        SettingsBinding b = activity.binding;
        // Every control is moved off its default first, so the reset below has something to undo.
        b.kmSlider.setRange(0.2f, 2.5f);
        b.hourSlider.setRange(20f, 30f);
        b.fontSizeSeekBar.setProgress(140);
        b.transparencySeekBar.setProgress(50);
        b.themeWhite.performClick();
        b.styleSemaforo.performClick();
        b.metricMinute.performClick();
        b.priorityHour.performClick();

        // The defaults are checked on the live views and fields without saving: km 0.7 to 1.2,
        // hour 8 to 15, font 100, transparency 15, and dark, classic, hour and BOTH.
        b.resetButton.performClick();
        assertEquals(0.7f, b.kmSlider.getMau(), 1e-6);
        assertEquals(1.2f, b.kmSlider.getBom(), 1e-6);
        assertEquals(8f, b.hourSlider.getMau(), 1e-6);
        assertEquals(15f, b.hourSlider.getBom(), 1e-6);
        // The unit returns to "/h" because reset sets the time metric back to hour.
        assertEquals("/h", b.hourSlider.unit);
        assertEquals(100, b.fontSizeSeekBar.getProgress());
        assertEquals(15, b.transparencySeekBar.getProgress());
        assertEquals("dark", activity.overlayTheme);
        assertEquals("classic", activity.overlayStyle);
        assertEquals("hour", activity.timeMetric);
        assertEquals(PriorityMetric.BOTH, activity.priorityMetric);
        assertTrue(b.themeDark.isChecked() && b.styleClassic.isChecked() && b.metricHour.isChecked() && b.priorityBoth.isChecked());
    }

    @Test
    public void slidersTakeMilesAndMinutesFromTheCurrencyAndTheTimeMetric() {
        // The pound currency is set before open so the activity reads it during setup. It turns
        // the km slider into miles, with scale 1.60934, the number of kilometres in a mile.
        CurrencyPref.INSTANCE.set(RuntimeEnvironment.getApplication(), "£");
        SettingsActivity activity = open("thresholds");
        SettingsBinding b = activity.binding;
        assertEquals("/mi", b.kmSlider.unit);
        assertEquals(1.60934f, b.kmSlider.scale, 1e-6);
        assertEquals(activity.getString(R.string.settings_priority_mile), b.priorityKm.getText().toString());
        b.metricMinute.performClick();
        assertEquals("/min", b.hourSlider.unit);
        // With the minute metric the scale is one sixtieth, the ratio of a minute to an hour, and
        // the priority label changes with it.
        assertEquals(1f / 60f, b.hourSlider.scale, 1e-6);
        assertEquals(activity.getString(R.string.settings_priority_minute), b.priorityHour.getText().toString());
        // Switching back to hour restores "/h" and scale 1.
        b.metricHour.performClick();
        assertEquals("/h", b.hourSlider.unit);
        assertEquals(1f, b.hourSlider.scale, 1e-6);
    }

    @Test
    public void indexOpensTheSectionsAndTheLinkedScreens() {
        // The "index" section shows the list and hides the preview.
        SettingsActivity activity = open("index");
        SettingsBinding b = activity.binding;
        assertEquals(View.VISIBLE, b.indexContainer.getVisibility());
        assertEquals(View.GONE, b.previewSection.getVisibility());
        b.indexThresholds.performClick();
        // Threshold and appearance rows start an activity that carries the matching "section"
        // extra.
        assertEquals("thresholds", shadowOf(activity).getNextStartedActivity().getStringExtra("section"));
        b.indexAppearance.performClick();
        assertEquals("appearance", shadowOf(activity).getNextStartedActivity().getStringExtra("section"));
        b.indexOverlay.performClick();
        // indexOverlay opens CostsActivity, indexShift opens DriverProfileActivity and the
        // position row opens OverlayPositionActivity.
        assertEquals(CostsActivity.class.getName(), nextStarted(activity));
        b.indexShift.performClick();
        assertEquals(DriverProfileActivity.class.getName(), nextStarted(activity));
        b.overlayPositionRow.performClick();
        assertEquals(OverlayPositionActivity.class.getName(), nextStarted(activity));
    }
}

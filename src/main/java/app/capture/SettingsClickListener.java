package app.capture;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.example.smartdriver.OverlayPositionActivity;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.shifts.DriverProfileActivity;
import com.example.smartdriver.utils.PriorityMetric;

import databinding.SettingsBinding;
import kotlin.jvm.internal.Intrinsics;
import theme.ThemePrefs;

/**
 * One click listener serves the settings buttons, and kind picks the action. 0 and 1 reopen
 * SettingsActivity on a named section, 2, 8 and the default set the app theme, 6 saves and closes,
 * 7 restores defaults.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                settingsActivity.startActivity(new Intent(settingsActivity, SettingsActivity.class).putExtra("section", "thresholds"));
                return;
            case 1:
                settingsActivity.startActivity(new Intent(settingsActivity, SettingsActivity.class).putExtra("section", "appearance"));
                return;
            case 2:
                // The current edits are saved before the mode changes. Picking the mode already
                // set does nothing, not even a save.
                if (!"dark".equals(ThemePrefs.getThemeMode(settingsActivity))) {
                    settingsActivity.saveSettings();
                    ThemePrefs.applyThemeMode(settingsActivity, "dark");
                }
                return;
            case 3:
                settingsActivity.startActivity(new Intent(settingsActivity, CostsActivity.class));
                return;
            case 4:
                settingsActivity.startActivity(new Intent(settingsActivity, DriverProfileActivity.class));
                return;
            case 5:
                settingsActivity.startActivity(new Intent(settingsActivity, OverlayPositionActivity.class));
                return;
            case 6:
                // Save, tell a running overlay to reload its settings, and close
                settingsActivity.saveSettings();
                // The update intent goes out only while OverlayService.isRunning is set; the
                // settings are saved either way before the screen finishes.
                if (OverlayService.isRunning.get()) {
                    Intent intent = new Intent(settingsActivity, OverlayService.class);
                    intent.setAction("com.example.smartdriver.ACTION_UPDATE_SETTINGS");
                    settingsActivity.startService(intent);
                }
                settingsActivity.finish();
                return;
            case 7: {
                // Restore defaults
                SettingsBinding binding = settingsActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Defaults: km range 0.7 to 1.2 and hour range 8 to 15, the same fallbacks
                // SettingsPrefs uses, then font 100% and transparency 15%.
                binding.kmThresholdSlider.setValues(0.7F, 1.2F);
                binding.hourThresholdSlider.setValues(8.0F, 15.0F);
                binding.fontSizeSeekBar.setProgress(100);
                binding.transparencySeekBar.setProgress(15);
                // 50 and 6 match the position defaults in SettingsPrefs but hold only while
                // setPreviewCompact runs. The next lines reload the stored position, so the
                // activity fields keep the saved placement.
                settingsActivity.overlayXPercent = 50;
                settingsActivity.overlayYPercent = 6;
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewCompact(false, 0);
                settingsActivity.overlayXPercent = SettingsPrefs.getOverlayXPercent(settingsActivity);
                settingsActivity.overlayYPercent = SettingsPrefs.getOverlayYPercent(settingsActivity);
                settingsActivity.overlayTheme = "dark";
                // Each field is set before its radio button. If setChecked fires the group
                // listener, that listener writes the same value again.
                binding.radioThemeDark.setChecked(true);
                settingsActivity.overlayStyle = "classic";
                binding.radioStyleClassic.setChecked(true);
                settingsActivity.timeMetric = "hour";
                binding.radioTimeHour.setChecked(true);
                settingsActivity.refreshTimeMetricUi();
                settingsActivity.priorityMetric = PriorityMetric.BOTH;
                binding.radioPriorityBoth.setChecked(true);
                // The preview is refreshed from the fields only after every radio is set, so it
                // matches whatever the listeners wrote.
                overlayView.updateFromSettings();
                overlayView.setPreviewTheme(settingsActivity.overlayTheme);
                overlayView.setPreviewStyle(settingsActivity.overlayStyle);
                overlayView.setPreviewTimeMetric(settingsActivity.timeMetric);
                overlayView.setPreviewPriorityMetric(settingsActivity.priorityMetric);
                settingsActivity.refreshPriorityMetricUi();
                settingsActivity.applyPreviewFontSize();
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(settingsActivity, settingsActivity.getString(2131887109), 0).show();
                return;
            }
            case 8:
                if (!"light".equals(ThemePrefs.getThemeMode(settingsActivity))) {
                    settingsActivity.saveSettings();
                    ThemePrefs.applyThemeMode(settingsActivity, "light");
                }
                return;
            default:
                // Any kind not listed selects "system".
                if (!"system".equals(ThemePrefs.getThemeMode(settingsActivity))) {
                    settingsActivity.saveSettings();
                    ThemePrefs.applyThemeMode(settingsActivity, "system");
                }
                return;
        }
    }
}

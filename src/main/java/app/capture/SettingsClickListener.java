/*
 * Click handler for the settings screens, with kind choosing the action. The actions open a
 * sub-section or another screen, switch the app theme mode, save and close, or restore the overlay
 * defaults. Sub-sections open by relaunching SettingsActivity with a "section" extra of
 * "thresholds" or "appearance". Actions that leave or restyle the screen call savePreferences
 * first, so the current edits are stored before the change.
 */
package app.capture;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.OverlayPositionActivity;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.shifts.DriverProfileActivity;
import com.example.smartdriver.utils.PriorityMetric;

import databinding.SettingsBinding;
import kotlin.jvm.internal.Intrinsics;
import app.shift.ShiftMetaUtils;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * 0 and 1 are sub-sections, 2 dark theme, 3 costs, 4 driver profile, 5 overlay position, 6
     * save and close, 7 restore defaults, 8 light theme, and any other value the system theme.
     */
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
                // Does nothing when dark is already the stored mode; otherwise saves the screen's
                // settings before switching the mode.
                if (!"dark".equals(ShiftMetaUtils.getThemeMode(settingsActivity))) {
                    settingsActivity.savePreferences();
                    ShiftMetaUtils.setThemeMode(settingsActivity, "dark");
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
                settingsActivity.savePreferences();
                // Only an overlay service whose running flag is set receives the update-settings
                // action.
                if (OverlayService.running.get()) {
                    Intent intent = new Intent(settingsActivity, OverlayService.class);
                    intent.setAction("com.example.smartdriver.ACTION_UPDATE_SETTINGS");
                    settingsActivity.startService(intent);
                }
                // finish runs after saving, so the activity closes with its values already stored.
                settingsActivity.finish();
                return;
            case 7: {
                // Restore defaults
                SettingsBinding binding = settingsActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The ranges 0.7–1.2 and 8–15 match the fallbacks SettingsPrefs returns for the
                // poor and good km and hour thresholds.
                binding.kmSlider.setRange(0.7F, 1.2F);
                binding.hourSlider.setRange(8.0F, 15.0F);
                binding.fontSizeSeekBar.setProgress(100);
                // Font size 100 and transparency 15 are percentages, matching the labels that the
                // seek-bar handler writes.
                binding.transparencySeekBar.setProgress(15);
                settingsActivity.overlayXPositionPercent = 50;
                settingsActivity.overlayYPositionPercent = 6;
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewCompact(false, 0);
                // The 50 and 6 set above are replaced here by the stored position. SettingsPrefs
                // clamps it to 0–100 and falls back to 50 and 6 only when no value is stored.
                settingsActivity.overlayXPositionPercent = SettingsPrefs.getOverlayXPercent(settingsActivity);
                settingsActivity.overlayYPositionPercent = SettingsPrefs.getOverlayYPercent(settingsActivity);
                settingsActivity.overlayTheme = "dark";
                binding.themeDark.setChecked(true);
                settingsActivity.overlayStyle = "classic";
                binding.styleClassic.setChecked(true);
                settingsActivity.timeMetric = "hour";
                binding.metricHour.setChecked(true);
                settingsActivity.updateTimeMetricUi();
                settingsActivity.priorityMetric = PriorityMetric.BOTH;
                binding.priorityBoth.setChecked(true);
                // The preview setters run after every activity field and button holds its default,
                // so the preview receives the reset values.
                overlayView.updateFromSettings();
                overlayView.setPreviewTheme(settingsActivity.overlayTheme);
                overlayView.setPreviewStyle(settingsActivity.overlayStyle);
                overlayView.setPreviewTimeMetric(settingsActivity.timeMetric);
                overlayView.setPreviewPriorityMetric(settingsActivity.priorityMetric);
                settingsActivity.updatePriorityLabels();
                settingsActivity.updatePreviewScale();
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(settingsActivity, settingsActivity.getString(R.string.settings_defaults_restored), 0).show();
                return;
            }
            case 8:
                // Same rule as the dark option: skipped when light is already stored, otherwise
                // saved first and then switched.
                if (!"light".equals(ShiftMetaUtils.getThemeMode(settingsActivity))) {
                    settingsActivity.savePreferences();
                    ShiftMetaUtils.setThemeMode(settingsActivity, "light");
                }
                return;
            default:
                // Any kind above 8 selects the "system" mode under the same skip-if-unchanged
                // rule.
                if (!"system".equals(ShiftMetaUtils.getThemeMode(settingsActivity))) {
                    settingsActivity.savePreferences();
                    ShiftMetaUtils.setThemeMode(settingsActivity, "system");
                }
                return;
        }
    }
}

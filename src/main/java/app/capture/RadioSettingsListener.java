/*
 * Handles a radio-group selection on the settings screen. It turns the checked view id into a
 * setting value, stores it on the SettingsActivity and pushes it to the activity's preview overlay
 * so the change shows at once. One class serves several groups: the kind passed at construction
 * chooses which setting a callback writes. Every branch reads previewOverlayView and throws
 * Kotlin's uninitialized-property exception if it is still null, so these listeners must only fire
 * after the activity has created its preview.
 */
package app.capture;

import android.widget.RadioGroup;

import com.example.smartdriver.R;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.PriorityMetric;

import kotlin.jvm.internal.Intrinsics;

public final class RadioSettingsListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Selects the group: 0 overlay style, 1 gradient tint, 2 time metric, 3 priority metric, and
     * any other value the overlay theme.
     */
    public final int kind;
    public final SettingsActivity activity;

    public RadioSettingsListener(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Starts as "white", which stays the result for the tint and theme groups when their white
        // button is the one checked.
        String str = "white";
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0: {
                // Overlay style
                String style;
                // Any id other than the two named buttons falls back to "classic".
                if (checkedId == R.id.styleSemaforo) {
                    style = "semaforo";
                } else if (checkedId == R.id.styleGradient) {
                    style = "gradient";
                } else {
                    style = "classic";
                }
                settingsActivity.overlayStyle = style;
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewStyle(style);
                // Runs only after both the activity field and the preview already hold the new
                // style.
                settingsActivity.updateGradientTintVisibility();
                return;
            }
            case 1: {
                // Gradient tint
                if (checkedId != R.id.tintWhite) {
                    if (checkedId == R.id.tintBlack) {
                        str = "black";
                    } else {
                        str = "verdict";
                    }
                }
                settingsActivity.currentGradientTint = str;
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewGradientTint(str);
                return;
            }
            case 2: {
                // Time metric
                settingsActivity.timeMetric = checkedId == R.id.metricMinute ? "minute" : "hour";
                // The activity's time-metric UI is refreshed before the preview receives the
                // value.
                settingsActivity.updateTimeMetricUi();
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewTimeMetric(settingsActivity.timeMetric);
                return;
            }
            case 3: {
                // Priority metric
                PriorityMetric metric;
                if (checkedId == R.id.priorityHour) {
                    metric = PriorityMetric.HOUR;
                } else if (checkedId == R.id.priorityKm) {
                    metric = PriorityMetric.KM;
                } else {
                    // An unmatched id defaults to BOTH, the same value that the restore-defaults
                    // click applies.
                    metric = PriorityMetric.BOTH;
                }
                settingsActivity.priorityMetric = metric;
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewPriorityMetric(metric);
                settingsActivity.updatePriorityLabels();
                return;
            }
            default:
                // Overlay theme
                if (checkedId != R.id.themeWhite) {
                    str = "dark";
                }
                settingsActivity.overlayTheme = str;
                OverlayView overlayView = settingsActivity.previewOverlayView;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewOverlayView");
                    throw null;
                }
                overlayView.setPreviewTheme(settingsActivity.overlayTheme);
                return;
        }
    }
}

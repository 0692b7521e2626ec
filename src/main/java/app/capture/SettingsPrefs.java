/*
 * Static readers for the overlay and threshold settings, all taken from the private
 * "SmartDriverSettings" preferences file; each returns a built-in fallback when its key is
 * missing. The thresholds are stored as floats and widened to double, while font scale and overlay
 * position are clamped to fixed ranges. The two effective-hour readers prefer an active
 * TemporaryThreshold over the stored values, so a caller that wants the temporary override must
 * use them rather than the plain getters.
 */
package app.capture;

import android.content.Context;
import android.content.ContextWrapper;

import com.example.smartdriver.history.TemporaryThreshold;
import com.example.smartdriver.utils.PriorityMetric;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public abstract class SettingsPrefs {
    public static double getGoodHourThreshold(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is Context.MODE_PRIVATE; with no stored key this returns 15.0.
        return context.getSharedPreferences("SmartDriverSettings", 0).getFloat("good_hour_threshold", 15.0f);
    }

    public static double getPoorHourThreshold(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getSharedPreferences("SmartDriverSettings", 0).getFloat("poor_hour_threshold", 8.0f);
    }

    public static float getOverlayFontScale(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        float scale = context.getSharedPreferences("SmartDriverSettings", 0).getFloat("overlay_font_size_scale", 1.0f);
        // Keeps the scale within 0.7–2.0, so a stored 2.5 reads as 2.0 and a stored 0.5 as 0.7.
        return RangesKt.coerceIn(scale, 0.7f, 2.0f);
    }

    public static double getEffectiveGoodHour(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        TemporaryThreshold.Active active = TemporaryThreshold.INSTANCE.active(context);
        // An active temporary threshold wins; the stored good-hour value applies only when there
        // is none.
        return active != null ? active.getGoodHour() : getGoodHourThreshold(context);
    }

    public static double getGoodKmThreshold(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getSharedPreferences("SmartDriverSettings", 0).getFloat("good_km_threshold", 1.2f);
    }

    public static double getEffectivePoorHour(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        TemporaryThreshold.Active active = TemporaryThreshold.INSTANCE.active(context);
        return active != null ? active.getPoorHour() : getPoorHourThreshold(context);
    }

    public static double getPoorKmThreshold(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getSharedPreferences("SmartDriverSettings", 0).getFloat("poor_km_threshold", 0.7f);
    }

    public static PriorityMetric getPriorityMetric(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A missing key passes null to fromPref, which decides the fallback.
        return PriorityMetric.Companion.fromPref(context.getSharedPreferences("SmartDriverSettings", 0).getString("priority_metric", null));
    }

    public static String getTimeMetric(Context context) {
        String string = context.getSharedPreferences("SmartDriverSettings", 0).getString("time_metric", "hour");
        // Guards against a stored null; a missing key already yields "hour" through the default.
        return string == null ? "hour" : string;
    }

    public static int getOverlayXPercent(ContextWrapper contextWrapper) {
        // Clamped to 0–100, so a stored 120 reads as 100; a missing value gives 50.
        return RangesKt.coerceIn(contextWrapper.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_x_position_percent", 50), 0, 100);
    }

    public static int getOverlayYPercent(ContextWrapper contextWrapper) {
        // Same clamping as the x position, with 6 when no value is stored.
        return RangesKt.coerceIn(contextWrapper.getSharedPreferences("SmartDriverSettings", 0).getInt("overlay_y_position_percent", 6), 0, 100);
    }
}

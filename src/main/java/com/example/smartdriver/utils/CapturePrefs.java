package com.example.smartdriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-platform toggles for capturing Bolt and Uber offers. Both default ON.
 */
public final class CapturePrefs {
    public static final CapturePrefs INSTANCE = new CapturePrefs();

    private CapturePrefs() {}

    /**
     * Shared with CaptureMode; keep key names distinct.
     */
    private static final String PREFS = "smartdriver_work_prefs";
    private static final String KEY_BOLT = "capture_bolt";
    private static final String KEY_UBER = "capture_uber";

    public static final String PLATFORM_BOLT = "bolt";
    public static final String PLATFORM_UBER = "uber";

    private final SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public final boolean isBolt(String platform) {
        // Case-insensitive prefix, so "bolt", "Bolt" and offers' "Bolt Economy" all match; null is never Bolt.
        return platform != null && kotlin.text.StringsKt.startsWith(platform, PLATFORM_BOLT, true);
    }

    public final boolean boltEnabled(Context ctx) {
        // A missing key reads as true, so capture stays on until explicitly switched off.
        return prefs(ctx).getBoolean(KEY_BOLT, true);
    }

    public final boolean uberEnabled(Context ctx) {
        return prefs(ctx).getBoolean(KEY_UBER, true);
    }

    public final void setBoltEnabled(Context ctx, boolean on) {
        prefs(ctx).edit().putBoolean(KEY_BOLT, on).apply();
    }

    public final void setUberEnabled(Context ctx, boolean on) {
        prefs(ctx).edit().putBoolean(KEY_UBER, on).apply();
    }

    /** Anything that isn't Bolt counts as Uber. */
    public final String platformKey(String platform) {
        // Null or unrecognised platforms map to uber and so follow the Uber toggle.
        return isBolt(platform) ? PLATFORM_BOLT : PLATFORM_UBER;
    }

    /** Is capture enabled for this offer's platform? */
    public final boolean isPlatformEnabled(Context ctx, String platform) {
        // Uses the same Bolt test as platformKey, so both always agree.
        return isBolt(platform) ? boltEnabled(ctx) : uberEnabled(ctx);
    }
}

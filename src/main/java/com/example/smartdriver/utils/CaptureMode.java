package com.example.smartdriver.utils;

import android.content.Context;

/** Capture mode is fixed to Accessibility. */
public final class CaptureMode {
    public static final CaptureMode INSTANCE = new CaptureMode();
    /** Value stored for the screen-capture mode. */
    public static final String SCREEN = "screen";
    public static final String ACCESSIBILITY = "accessibility";

    /**
     * Same prefs file as CapturePrefs, so keys here must not collide with its keys.
     */
    private static final String PREFS = "smartdriver_work_prefs";
    private static final String KEY = "captureMode";

    private CaptureMode() {}

    /** Always Accessibility, whatever mode is stored. */
    private static final boolean FORCE_ACCESSIBILITY = true;

    /** Stored capture mode, defaulting to screen. */
    public final String get(Context context) {
        String mode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, SCREEN);
        // Falls back to SCREEN if the stored value comes back null.
        return mode != null ? mode : SCREEN;
    }

    /** True when the app should run in Accessibility mode (the only mode now). */
    public final boolean isAccessibility(Context c) {
        // FORCE_ACCESSIBILITY short-circuits, so this always returns true and the stored mode is
        // never read.
        return FORCE_ACCESSIBILITY || ACCESSIBILITY.equals(get(c));
    }

    public final void set(Context context, String mode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, mode).apply();
    }
}

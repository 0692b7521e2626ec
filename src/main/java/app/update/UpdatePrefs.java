package app.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The auto-check switch, kept in smartdriver_work_prefs. Missing means off and not yet answered.
 */
public final class UpdatePrefs {
    public static final String PREFS = "smartdriver_work_prefs";
    public static final String KEY_AUTO_CHECK = "update_auto_check_enabled";
    // Non-constant, so reading it loads the class.
    public static boolean loaded = true;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    public static boolean isAutoCheckEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_CHECK, false);
    }

    /** True once the user has turned auto-check on or off, e.g. by answering the prompt. */
    public static boolean isAutoCheckAnswered(Context context) {
        return prefs(context).contains(KEY_AUTO_CHECK);
    }

    public static void setAutoCheckEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AUTO_CHECK, enabled).apply();
    }
}

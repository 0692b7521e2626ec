/*
 * Reads the saved set of alert categories from the private "SmartDriverPrefs" store. When no set
 * has been stored, it returns a fixed one-element set containing "share".
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

public abstract class AlertPrefs {
    public static final Set DEFAULT_CATEGORIES =
            Collections.singleton("share");

    public static Set loadAlertCategories(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("SmartDriverPrefs", Context.MODE_PRIVATE);
        Set<String> raw = prefs.getStringSet("alert_categories", null);
        // The set returned by SharedPreferences must not be modified by callers, and the default
        // singleton cannot be modified either.
        if (raw == null) return DEFAULT_CATEGORIES;
        return raw;
    }
}

package androidx.lifecycle;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Marks a one-time screen as seen in the given preferences. Kind 1 is the main screen's tutorial
 * (MainActivity reads the same key before showing it).
 */
public final class PrefsFlagAction extends Lambda implements Function0 {
    public static final String TUTORIAL_DONE = "tutorial_done";

    public final int kind;
    public final SharedPreferences prefs;

    public PrefsFlagAction(SharedPreferences prefs, int kind) {
        super(0);
        this.prefs = prefs;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 1) {
            this.prefs.edit().putBoolean(TUTORIAL_DONE, true).apply();
        }
        return Unit.INSTANCE;
    }
}

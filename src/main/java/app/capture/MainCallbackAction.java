/*
 * Zero-argument callback whose behaviour depends on kind, used as the follow-up step of
 * MainActivity's dialogs and as a font loader. Kinds 0 and 1 both call onActivationChanged(true,
 * true), 2 calls continueAfterPrompt and 3 calls finishAffinity, and these four return Unit. Kind
 * 4 returns the bold font resource and any other kind returns the semibold one, or null when
 * loading fails.
 */
package app.capture;

import android.graphics.Typeface;

import com.example.smartdriver.R;
import com.example.smartdriver.MainActivity;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainCallbackAction extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainCallbackAction(MainActivity mainActivity, int i) {
        super(0);
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Typeface typeface;
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = MainActivity.INIT_FLAG;
                mainActivity.onActivationChanged(true, true);
                return unit;
            case 1:
                int i2 = MainActivity.INIT_FLAG;
                mainActivity.onActivationChanged(true, true);
                return unit;
            case 2:
                int i3 = MainActivity.INIT_FLAG;
                mainActivity.continueAfterPrompt();
                return unit;
            case 3:
                mainActivity.finishAffinity();
                return unit;
            case 4:
                // A font that fails to load yields null instead of an exception, so callers must
                // accept a missing typeface.
                try {
                    typeface = ResourcesCompat.getFont(mainActivity, R.font.poppins_bold);
                } catch (Exception unused) {
                    typeface = null;
                }
                return typeface;
            default:
                Typeface typeface3 = null;
                try {
                    typeface3 = ResourcesCompat.getFont(mainActivity, R.font.cairo_semibold);
                } catch (Exception unused2) {
                }
                return typeface3;
        }
    }
}

/*
 * Zero-argument callback that shows the help demo message as a long toast over the help center
 * activity and returns Unit.
 */
package app.capture;

import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.HelpCenterActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HelpToastAction extends Lambda implements Function0 {
    public final int kind;
    public final HelpCenterActivity activity;

    public HelpToastAction(HelpCenterActivity activity, int i1) {
        super(0);
        kind = i1;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Both branches are identical, so every kind value produces the same toast.
        switch (kind) {
            case 0:
                Toast.makeText(activity, R.string.help_demo_toast, 1).show();
                return Unit.INSTANCE;
            default:
                Toast.makeText(activity, R.string.help_demo_toast, 1).show();
                return Unit.INSTANCE;
        }
    }
}

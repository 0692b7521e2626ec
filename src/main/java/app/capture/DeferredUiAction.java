/*
 * Zero-argument callback holding one of two deferred UI steps, chosen by which constructor built
 * it. The splash variant (kind 0) schedules the next splash step after the activity's splash
 * delay, and the permissions variant (kind 1) rebinds one permission check row. invoke() casts the
 * stored fields back to the types its kind expects and always returns Unit.
 */
package app.capture;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartdriver.SplashActivity;
import com.example.smartdriver.permissions.PermissionsCenterActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import permission.check.PermissionCheck;
import shift.ActionRunnable;

public final class DeferredUiAction extends Lambda implements Function0 {
    public final int kind;
    public final Object target;
    public final View view;
    public final AppCompatActivity activity;

    /**
     * Argument order matters: the first TextView becomes target, the view that is posted on, and
     * the second becomes view; SplashAnimationListener passes the title first and the subtitle
     * second.
     */
    public DeferredUiAction(TextView view, TextView view1, SplashActivity activity) {
        super(0);
        kind = 0;
        target = view;
        this.activity = activity;
        this.view = view1;
    }

    public DeferredUiAction(PermissionCheck check, View view, PermissionsCenterActivity activity) {
        super(0);
        kind = 1;
        target = check;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    TextView view = (TextView) this.view;
                    View target = (TextView) this.target;
                    SplashActivity activity = (SplashActivity) this.activity;
                    // View.postDelayed runs the ActionRunnable on the UI thread after
                    // getSplashDelayMs() milliseconds, handing it the second view, the posting
                    // view and the activity.
                    target.postDelayed(new ActionRunnable(view, target, activity, 13), activity.getSplashDelayMs());
                    return Unit.INSTANCE;
                }
            default:
                {
                    PermissionsCenterActivity activity = (PermissionsCenterActivity) this.activity;
                    PermissionsCenterActivity.bindCheckRow((PermissionCheck) this.target, this.view, activity, false);
                    return Unit.INSTANCE;
                }
        }
    }
}

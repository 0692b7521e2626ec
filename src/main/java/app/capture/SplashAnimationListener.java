/*
 * When the splash animation ends, this listener clears the title and starts a typewriter effect on
 * it, typing one character per pulse duration. Once the phrase is complete, a DeferredUiAction of
 * kind 0 posts the next splash step after the splash delay.
 */
package app.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import com.example.smartdriver.SplashActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

public final class SplashAnimationListener extends AnimatorListenerAdapter {
    public final SplashActivity activity;
    public final TextView titleView;
    public final TextView subtitleView;

    public SplashAnimationListener(TextView view, TextView view1, SplashActivity activity) {
        super();
        this.activity = activity;
        this.titleView = view;
        this.subtitleView = view1;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        TextView titleView = this.titleView;
        SplashActivity activity = this.activity;
        long pulseDurationMs = activity.getPulseDurationMs();
        DeferredUiAction action = new DeferredUiAction(titleView, subtitleView, activity);
        titleView.setText("");
        // A fresh IntRef starts at 0, and every tick of the typewriter reads and advances this
        // same counter object.
        IntRef counter = new IntRef();
        titleView.post(new TypewriterRunnable(counter, titleView, pulseDurationMs, action));
    }
}

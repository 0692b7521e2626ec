/*
 * Animator listener that finishes an overlay fade once the animation ends, choosing the teardown
 * by the action code given at construction. Code 0 removes the service's market card. Any other
 * code puts the service into standby: the primary overlay is hidden and its alpha restored, and
 * the floating button is shown.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.example.smartdriver.overlay.OverlayService;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int action;
    public final OverlayService service;

    public AnimationEndListener(OverlayService overlayService, int i) {
        this.action = i;
        this.service = overlayService;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        OverlayService this$0 = this.service;
        Intrinsics.checkNotNullParameter(animation, "animation");
        // Only 0 is special. OverlayTask passes 0 for the market-card fade and 1 for the
        // primary-view fade, and 1 takes the default branch.
        switch (this.action) {
            case 0:
                AtomicBoolean atomicBoolean = OverlayService.running;
                this$0.removeMarketCard();
                return;
            default:
                AtomicBoolean atomicBoolean2 = OverlayService.running;
                this$0.cancelPendingFade();
                this$0.wasStandby = true;
                View overlayView = this$0.primaryView;
                if (overlayView != null) {
                    // Alpha is reset to 1 before hiding so the view is opaque whenever it is next
                    // made visible; 8 is View.GONE.
                    overlayView.setAlpha(1.0f);
                    overlayView.setVisibility(8);
                }
                this$0.showFab(true);
                return;
        }
    }
}

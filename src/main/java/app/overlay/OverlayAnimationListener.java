package app.overlay;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fade step: each frame sets the view's alpha to the animated value. The kind names the view that
 * fades (0 a split card, 1 the primary card, 2 the market card); all fade the same way.
 */
public final class OverlayAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int kind;

    public OverlayAnimationListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.view.setAlpha((Float) animation.getAnimatedValue());
    }
}

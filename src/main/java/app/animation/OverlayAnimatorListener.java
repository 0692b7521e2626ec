package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;

/**
 * End of a split card's fade: the card is parked behind the fab as a pending platform, so a tap on
 * the fab shows it again.
 */
public final class OverlayAnimatorListener extends AnimatorListenerAdapter {
    public final OverlayService service;
    public final String platform;

    public OverlayAnimatorListener(OverlayService service, String platform) {
        this.service = service;
        this.platform = platform;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        service.fadeAnimators.remove(platform);
        OverlayView view = service.getViewForPlatform(platform);
        if (view != null) {
            // Alpha goes back to 1 while the card is GONE, so showing it again needs no reset.
            view.setVisibility(8);
            view.setAlpha(1.0f);
        }
        service.pendingPlatforms.platforms.add(platform);
        service.showFab(true);
    }
}

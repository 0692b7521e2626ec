/*
 * Runnable that performs one of several deferred overlay jobs on an OverlayService, selected by
 * the action code. Codes 0 and 3 let the primary view check its dock. Code 1 fades the primary
 * view out over 800 ms into standby. Code 2 hides the fading view and clears that platform's offer
 * slot. Code 4 fades the market card over 600 ms and removes it, and code 5 removes the touch
 * indicator. Any other code closes the menu and pulls the floating button and overlays back on
 * screen. The fades leave their end work to AnimationEndListener, so standby and card removal
 * happen only when the animation finishes.
 */
package app.overlay;

import app.capture.OfferManager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.overlay.OverlayView;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class OverlayTask implements Runnable {
    public final int action;
    public final OverlayService service;

    public OverlayTask(OverlayService overlayService, int i) {
        this.action = i;
        this.service = overlayService;
    }

    @Override
    public final void run() {
        OverlayService overlayService = this.service;
        OverlayView p;
        switch (this.action) {
            case 0:
                AtomicBoolean atomicBoolean = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                // Nothing happens if there is no primary view.
                p = overlayService.primaryView;
                if (p != null) {
                    p.checkInitialDock();
                    return;
                }
                return;
            case 1:
                AtomicBoolean atomicBoolean2 = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                p = overlayService.primaryView;
                if (p != null) {
                    overlayService.cancelPendingFade();
                    // The fade starts from the view's current alpha, so a partly faded view goes
                    // on to 0 over a full 800 ms instead of jumping back to opaque.
                    ValueAnimator ofFloat = ValueAnimator.ofFloat(p.getAlpha(), 0.0f);
                    ofFloat.setDuration(800L);
                    ofFloat.addUpdateListener(new OverlayAnimationListener(p, 1));
                    // When the fade ends, AnimationEndListener code 1 hides the view, restores its
                    // alpha, marks standby and shows the button.
                    ofFloat.addListener(new AnimationEndListener(overlayService, 1));
                    ofFloat.start();
                    overlayService.animator = ofFloat;
                    return;
                }
                return;
            case 2:
                AtomicBoolean atomicBoolean3 = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                // The task clears its own reference first. The platform is read before
                // hideFadingView runs, because that call may change fadingPlatform.
                overlayService.fadingHideTask = null;
                String str = overlayService.fadingPlatform;
                overlayService.hideFadingView();
                // With no fading platform only the view is hidden; if the platform has no slot,
                // there is nothing to clear.
                if (str != null) {
                    OfferManager.FACTORY offerRepository = OfferManager.FACTORY;
                    Context applicationContext = overlayService.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // The offer manager is obtained through the application context, not the
                    // service itself.
                    OfferManager.Slot offer2 = offerRepository.getOfferManager(applicationContext).slots.get(str);
                    if (offer2 != null) {
                        offer2.clear();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                AtomicBoolean atomicBoolean4 = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                p = overlayService.primaryView;
                if (p != null) {
                    p.checkInitialDock();
                    return;
                }
                return;
            case 4:
                AtomicBoolean atomicBoolean5 = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                View card = overlayService.marketCard;
                if (card != null) {
                    // Unlike case 1, this animator is not stored on the service.
                    // AnimationEndListener code 0 removes the card when the animation ends.
                    ValueAnimator ofFloat2 = ValueAnimator.ofFloat(card.getAlpha(), 0.0f);
                    ofFloat2.setDuration(600L);
                    ofFloat2.addUpdateListener(new OverlayAnimationListener(card, 2));
                    ofFloat2.addListener(new AnimationEndListener(overlayService, 0));
                    ofFloat2.start();
                    return;
                }
                return;
            case 5:
                AtomicBoolean atomicBoolean6 = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                overlayService.removeTouchIndicator();
                return;
            default:
                AtomicBoolean atomicBoolean7 = OverlayService.running;
                Intrinsics.checkNotNullParameter(overlayService, "this$0");
                // The menu is closed before the fab's window position is clamped with
                // clampToScreen and applied.
                overlayService.removeMenu();
                View fab = overlayService.fab;
                if (fab != null) {
                    ViewGroup.LayoutParams lp = fab.getLayoutParams();
                    WindowManager.LayoutParams lp2 = lp instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp : null;
                    if (lp2 != null) {
                        overlayService.clampToScreen(lp2);
                        try {
                            ViewManager windowManager = overlayService.windowManager;
                            if (windowManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                throw null;
                            }
                            // Update errors are ignored here, as in the other window updates in
                            // this class.
                            windowManager.updateViewLayout(fab, lp2);
                        } catch (Exception unused) {
                        }
                    }
                }
                // In split mode both overlays are rebound to their platforms instead of being
                // clamped; if a platform is null, its view is left as it is.
                boolean splitScreen = overlayService.splitScreenMode;
                if (splitScreen) {
                    if (splitScreen) {
                        String primary = overlayService.primaryPlatform;
                        if (primary != null) {
                            overlayService.bindOverlay(overlayService.primaryView, primary, false);
                        }
                        String secondary = overlayService.secondaryPlatform;
                        if (secondary != null) {
                            overlayService.bindOverlay(overlayService.secondaryView, secondary, false);
                        }
                    }
                } else {
                    View primaryView = overlayService.primaryView;
                    if (primaryView != null) {
                        ViewGroup.LayoutParams lp3 = primaryView.getLayoutParams();
                        WindowManager.LayoutParams lp4 = lp3 instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp3 : null;
                        if (lp4 != null) {
                            // Keep the single overlay fully on screen
                            int screenWidth = overlayService.getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = overlayService.getResources().getDisplayMetrics().heightPixels;
                            // The size falls back to 240 by 132 dp while the view has not been
                            // laid out yet and reports 0.
                            int width = primaryView.getWidth() > 0 ? primaryView.getWidth() : (int) overlayService.dpToPx(240.0f);
                            int height = primaryView.getHeight() > 0 ? primaryView.getHeight() : (int) overlayService.dpToPx(132.0f);
                            int i = lp4.x;
                            // The largest x is the screen width minus the view width, floored at
                            // 0. For example, a 1080 px screen and a 660 px view allow x from 0 to
                            // 420, so x 500 becomes 420. A view wider than the screen pins x to 0.
                            screenWidth -= width;
                            if (screenWidth < 0) {
                                screenWidth = 0;
                            }
                            lp4.x = RangesKt.coerceIn(i, 0, screenWidth);
                            i = lp4.y;
                            screenHeight -= height;
                            if (screenHeight < 0) {
                                screenHeight = 0;
                            }
                            // y is clamped the same way against the screen height minus the view
                            // height.
                            lp4.y = RangesKt.coerceIn(i, 0, screenHeight);
                            try {
                                ViewManager windowManager2 = overlayService.windowManager;
                                if (windowManager2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                    throw null;
                                }
                                windowManager2.updateViewLayout(primaryView, lp4);
                            } catch (Exception unused2) {
                            }
                        }
                    }
                }
                return;
        }
    }
}
